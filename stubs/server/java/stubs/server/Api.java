// Backend replacement for the app's own server: test code in stubs/, not shipped in the app.
package stubs.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Backend replacement (test code, not shipped in the app): the app's HTTP API under /api/, as the
 * Retrofit interfaces call it, in the envelope the app reads ({code, message, res}, code 20000 on
 * success) with the System-Settings-Version header on every answer. Paths without a token are
 * those of the app's URL_WHITE_LIST; every other path needs a valid Access-Token.
 */
final class Api {
    /**
     * A handler's return value becomes res in the envelope; throwing Store.ApiException gives an
     * error envelope with that exception's code and message instead.
     */
    interface Handler {
        Object handle(Req r);
    }

    /** One request: query and form fields in one map, the path's id, the signed-in user. */
    static final class Req {
        /**
         * Query fields are parsed before body fields, so a form field in the body replaces a query
         * field of the same name.
         */
        final Map<String, String> p = new HashMap<>();
        /** Top-level fields some answers carry beside res. */
        final JSONObject top = new JSONObject();
        /**
         * Set by handle to the matcher of the chosen route before the handler runs; its group 1 is
         * the {id} segment.
         */
        Matcher path;
        /**
         * On routes that need a token this is always the authenticated user; on open routes it
         * stays null when there is no token or the token is rejected.
         */
        Store.User me;

        String s(String key) {
            return p.get(key);
        }

        long l(String key) {
            return Store.toLong(p.get(key));
        }

        /**
         * This works only on routes whose path has {id}; on any other route Matcher.group(1)
         * throws IndexOutOfBoundsException.
         */
        String id() {
            return path.group(1);
        }

        long longId() {
            return Store.toLong(path.group(1));
        }

        /** One page of a list, pages counted from 1. */
        <T> List<T> page(List<T> all, int defaultSize) {
            // A page_size that is not above 0 falls back to defaultSize; a page_num below 1 is
            // read as 1. For example, with 40 items, size 15 and page 3, from is 30 and the list
            // holds items 30 to 39; page 4 starts at 45, is clamped to 40 and gives an empty list.
            int size = l("page_size") > 0 ? (int) l("page_size") : defaultSize;
            int from = (int) Math.max(0, (Math.max(1, l("page_num")) - 1) * size);
            // The result is copied into a new ArrayList, so it is not a view backed by the full
            // list.
            return new ArrayList<>(all.subList(Math.min(from, all.size()), Math.min(from + size, all.size())));
        }
    }

    private static final class Route {
        final String method;
        final Pattern pattern;
        final boolean open;
        final Handler handler;

        Route(String method, String path, boolean open, Handler handler) {
            this.method = method;
            // For example "app/moment/{id}" becomes "/api/app/moment/([^/]+)", so {id} matches one
            // path segment. handle uses matches(), so the whole path must fit.
            this.pattern = Pattern.compile("/api/" + path.replace("{id}", "([^/]+)"));
            this.open = open;
            this.handler = handler;
        }
    }

    /**
     * Routes are tried in the order they are added, and the first match wins. A GET of
     * app/moment/get_moments also fits app/moment/{id}, but the get_moments route is added
     * earlier, so it is chosen.
     */
    private final List<Route> routes = new ArrayList<>();
    private final Store store;
    private final JSONObject settings;
    private final String settingsVersion;

    Api(final Store store, JSONObject settings) {
        this.store = store;
        this.settings = settings;
        // This value is computed once from the settings as they are at construction time. handle
        // sends it on every answer, 404s included.
        this.settingsVersion = Integer.toHexString(settings.toJSONString().hashCode());

        // accounts
        open("POST", "app/profile/validate_email", r -> {
            store.validateEmail(r.s("email"));
            return null;
        });
        // Login and register both answer with the user's profile seen by that same user, plus a
        // top-level gold flag.
        open("POST", "app/profile/register", r -> signedIn(r, store.register(r.p)));
        open("POST", "app/profile/login", r -> signedIn(r, store.login(r.s("email"), r.s("password"))));
        open("POST", "app/profile/forget_password", r -> {
            store.forgotPassword(r.s("email"));
            return null;
        });
        // The settings object itself is the res.
        open("GET", "app/profile/get_system_settings", r -> settings);
        open("POST", "app/push/refresh_token", r -> {
            // The push token is stored only when an Access-Token resolved to a user; otherwise the
            // call still succeeds and nothing is stored.
            if (r.me != null) store.setPushToken(r.me, r.s("token"));
            return null;
        });
        post("app/profile/logout", r -> {
            store.logout(r.me);
            return null;
        });
        post("app/profile/remove", r -> {
            store.remove(r.me, r.s("password"), r.s("reason"));
            return null;
        });
        post("app/profile/update_email", r -> {
            store.updateEmail(r.me, r.s("email"), r.s("password"));
            return null;
        });
        post("app/profile/update", r -> {
            // The whole merged field map goes to the store, not just selected keys.
            store.update(r.me, r.p);
            return null;
        });

        // profiles
        get("app/profile/get_notice", r -> store.notice(r.me));
        get("app/profile/{id}/get_details", r -> store.details(r.me, r.longId()));
        get("app/profile/{id}/get_basic", r -> store.basic(r.me, r.longId()));

        // photos
        post("app/photo/upload_photo", r -> store.addPhoto(r.me, r.s("storage_key"), r.s("image_url"), r.s("type"),
                "1".equals(r.s("is_main_photo"))));
        post("app/photo/delete_photo", r -> {
            store.deletePhoto(r.me, r.s("storage_key"));
            return null;
        });
        post("app/photo/set_main_photo", r -> {
            store.setMainPhoto(r.me, r.s("image_url"));
            return null;
        });
        get("app/photo/get_photos", r -> store.photos(r.me, r.s("is_approved"), r.s("type")));
        get("app/photo/can_verify", r -> store.canVerify(r.me));
        post("app/photo/request_private_photo", r -> {
            store.requestPrivate(r.me, r.l("request_id"));
            return null;
        });
        post("app/photo/share_private_photo", r -> {
            store.sharePrivate(r.me, r.l("from_id"));
            return null;
        });
        post("app/photo/delete_access_request", r -> {
            store.deleteAccess(r.me, r.l("from_id"));
            return null;
        });
        get("app/photo/get_request_my_access_list", r -> r.page(store.accessList(r.me, true), 15));
        get("app/photo/get_my_requested_access_list", r -> r.page(store.accessList(r.me, false), 15));

        // likes, blocks, reports, winks
        post("app/profile/like", r -> {
            // The match result goes out as a top-level isMatched field; res is null.
            r.top.put("isMatched", store.like(r.me, r.l("liked_id")));
            return null;
        });
        post("app/profile/unlike", r -> {
            // Only the value 1 counts as true.
            store.unlike(r.me, r.l("liked_id"), r.l("is_like_me") == 1);
            return null;
        });
        post("app/swipe/unmatch", r -> {
            store.unmatch(r.me, r.l("liked_id"));
            return null;
        });
        post("app/profile/block", r -> {
            store.block(r.me, r.l("blocked_id"));
            return null;
        });
        post("app/profile/unblock", r -> {
            store.unblock(r.me, r.l("blocked_id"));
            return null;
        });
        post("app/profile/report", r -> {
            store.report(r.me, r.l("report_id"), r.s("reason"));
            return null;
        });
        post("app/wink/do", r -> {
            store.wink(r.me, r.l("to_id"), r.s("type"));
            return null;
        });

        // contacts
        get("app/contacts/get_blocked_list", r -> r.page(store.contacts(r.me, "blocked"), 15));
        get("app/contacts/get_liked_me_list", r -> r.page(store.contacts(r.me, "liked_me"), 15));
        get("app/contacts/get_my_likes_list", r -> r.page(store.contacts(r.me, "my_likes"), 15));
        get("app/contacts/get_matched_list", r -> r.page(store.contacts(r.me, "matched"), 15));
        get("app/contacts/get_visitors_list", r -> r.page(store.contacts(r.me, "visitors"), 15));
        post("app/contacts/del_visitor", r -> {
            store.deleteVisitor(r.me, r.l("profile_id"));
            return null;
        });

        // browse and swipe
        get("app/browse/get_list", r -> r.page(store.browse(r.me, r.p), 15));
        get("app/swipe/get_list", r -> {
            // The round has page_size profiles, or 10 when page_size is not above 0.
            List<JSONObject> round = store.swipe(r.me, r.l("page_size") > 0 ? (int) r.l("page_size") : 10);
            // The index is read from swipeInfo after store.swipe has run and is sent as a string.
            r.top.put("index", "" + store.swipeInfo(r.me).get("totalProfile"));
            return round;
        });
        post("app/swipe/pass", r -> {
            store.pass(r.me, r.l("liked_id"));
            return null;
        });
        get("app/swipe/get_info", r -> store.swipeInfo(r.me));

        // moments
        post("app/moment/publish", r -> {
            store.publish(r.me, r.s("content"), r.s("images"));
            return null;
        });
        get("app/moment/get_moments", r -> r.page(store.moments(r.me, r.s("profile_id"), r.s("filter_gender")), 15));
        get("app/moment/user/{id}", r -> r.page(store.moments(r.me, r.id(), null), 15));
        get("app/moment/get_notices", r -> r.page(store.momentNoticeList(r.me), 15));
        get("app/moment/{id}/get_likes", r -> r.page(store.momentActions(r.me, r.id(), false), 15));
        get("app/moment/{id}/get_comments", r -> r.page(store.momentActions(r.me, r.id(), true), 15));
        post("app/moment/delete/{id}", r -> {
            store.deleteMoment(r.me, r.id());
            return null;
        });
        post("app/moment/vote/{id}", r -> {
            store.vote(r.me, r.id());
            return null;
        });
        post("app/moment/revoke/{id}", r -> {
            store.revoke(r.me, r.id());
            return null;
        });
        post("app/moment/comment/{id}", r -> {
            store.comment(r.me, r.id(), r.s("comments"));
            return null;
        });
        get("app/moment/{id}", r -> store.moment(r.me, r.id()));

        // feedback
        post("app/profile/feedback", r -> store.feedback(r.me, r.s("content"), r.s("images")));
        get("app/feedback/{id}", r -> {
            // The stored content and optional picture come back as top-level content and pictures
            // fields; pictures is an empty array when there is no picture.
            Object[] f = store.feedback(r.me, r.id());
            r.top.put("content", f[0]);
            JSONArray pictures = new JSONArray();
            if (f[1] != null) {
                JSONObject picture = new JSONObject();
                picture.put("picture", f[1]);
                pictures.add(picture);
            }
            r.top.put("pictures", pictures);
            return null;
        });

        // messages
        get("app/message/get_unread_msg", r -> store.unreadTotal(r.me.id));
        get("app/message/get_conversation_list", r -> r.page(store.conversations(r.me), 15));
        post("app/message/delete_conversation/{id}", r -> {
            // Both conversation routes need a token, so r.me is set here.
            store.deleteConversation(r.me.id, r.longId());
            return null;
        });
        post("app/message/update_conversation/{id}", r -> {
            store.markRead(r.me.id, r.longId());
            return null;
        });
        get("app/message/can_message", r -> store.canMessage(r.me, r.l("profile_id")));
        get("app/message/get_messages_list", r -> {
            // newest page first, each page oldest to newest
            List<Store.Message> all = store.history(r.me.id, r.l("profile_id"));
            // Pages count back from the newest message. With 40 messages and size 15: page 1 gives
            // end 40 and items 25 to 39, page 2 gives items 10 to 24, page 3 gives items 0 to 9,
            // and page 4 gives end 0 and an empty list.
            int size = r.l("page_size") > 0 ? (int) r.l("page_size") : 15;
            int end = (int) Math.max(0, all.size() - (Math.max(1, r.l("page_num")) - 1) * size);
            JSONArray list = new JSONArray();
            for (Store.Message m : all.subList(Math.max(0, end - size), end)) list.add(Store.message(m));
            return list;
        });

        // payment: no answer from Google can be had here, so no purchase is ever confirmed
        post("app/payment/google_verify", r -> {
            // Every call ends in an error code: BAD_REQUEST when purchase_json is missing or
            // empty, and PURCHASE_REFUSED otherwise.
            if (r.s("purchase_json") == null || r.s("purchase_json").isEmpty()) {
                throw new Store.ApiException(Store.BAD_REQUEST, "No purchase to verify");
            }
            throw new Store.ApiException(Store.PURCHASE_REFUSED, "The purchase could not be verified");
        });
    }

    private Object signedIn(Req r, Store.User u) {
        // The gold flag is copied from the settings' isAndroidSignWithGold field.
        r.top.put("configDefaultAndroidGold", settings.get("isAndroidSignWithGold"));
        return store.profile(u, u);
    }

    /**
     * Open routes accept a request with or without a token.
     */
    private void open(String method, String path, Handler h) {
        routes.add(new Route(method, path, true, h));
    }

    /**
     * Routes added by get and post need a valid Access-Token.
     */
    private void get(String path, Handler h) {
        routes.add(new Route("GET", path, false, h));
    }

    private void post(String path, Handler h) {
        routes.add(new Route("POST", path, false, h));
    }

    /**
     * The flow is: find the route, set the settings header, merge query and body fields,
     * authenticate, run the handler and wrap its result in the envelope.
     */
    void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Route route = null;
        Req r = new Req();
        for (Route candidate : routes) {
            Matcher m = candidate.pattern.matcher(path);
            // The method must match as well as the path, so a GET to a POST-only path falls
            // through to the 404 answer.
            if (candidate.method.equals(ex.getRequestMethod()) && m.matches()) {
                route = candidate;
                r.path = m;
                break;
            }
        }
        // The header is set before the 404 check, so unmatched paths carry it too.
        ex.getResponseHeaders().set("System-Settings-Version", settingsVersion);
        if (route == null) {
            // An unknown path gets HTTP status 404; errors from a handler instead go out as HTTP
            // 200 with their code inside the envelope.
            Backend.send(ex, 404, "application/json", "{\"code\":404,\"message\":\"Not found\"}".getBytes(Store.UTF8));
            return;
        }
        parse(ex.getRequestURI().getRawQuery(), r.p);
        // The body is always parsed as form-encoded, whatever its Content-Type.
        parse(new String(Backend.readAll(ex.getRequestBody()), Store.UTF8), r.p);
        JSONObject envelope = new JSONObject();
        try {
            String token = ex.getRequestHeaders().getFirst("Access-Token");
            if (!route.open) {
                // A missing or rejected token raises Store.ApiException here, so the handler never
                // runs and the envelope carries the auth error.
                r.me = store.auth(token);
            } else if (token != null) {
                try {
                    r.me = store.auth(token);
                } catch (Store.ApiException ignored) {
                    // open paths answer without a user
                }
            }
            Object res = route.handler.handle(r);
            envelope.put("code", Store.OK);
            envelope.put("message", "success");
            envelope.put("res", res);
            // Fields from r.top are added last, so one with the same name as code, message or res
            // would replace it.
            envelope.putAll(r.top);
        } catch (Store.ApiException e) {
            envelope.put("code", e.code);
            envelope.put("message", e.getMessage());
        }
        // Every answer that matched a route goes out as HTTP 200, with the outcome given by code
        // inside the envelope.
        Backend.send(ex, 200, "application/json; charset=utf-8", JSON.toJSONString(envelope).getBytes(Store.UTF8));
    }

    private static void parse(String encoded, Map<String, String> into) throws IOException {
        // A null or empty string adds nothing.
        if (encoded == null || encoded.isEmpty()) return;
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            // Pairs with no '=' or with an empty name are skipped.
            if (eq <= 0) continue;
            // Only the first '=' splits a pair, so the value keeps any later '='. URLDecoder turns
            // '+' into a space, so "name=Mia+%26+Noah" gives "Mia & Noah". A repeated name keeps
            // its last value.
            into.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }
}
