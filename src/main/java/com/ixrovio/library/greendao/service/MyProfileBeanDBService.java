package com.ixrovio.library.greendao.service;

import com.ixrovio.library.greendao.ProfileBeanDao;
import com.ixrovio.library.greendao.helper.GlobalDBManager;
import com.ixrovio.library.model.ProfileBean;

/**
 * Static access to the signed-in user's own profile, the one row of db_profiles in the global
 * database. It does not go through CurrentUserDBManager, which itself needs this profile and is
 * closed on logout before the profile is cleared.
 */
public class MyProfileBeanDBService {

    /**
     * Returns null when no profile is stored.
     */
    public static ProfileBean getMyProfileBean() {
        return getDao().queryBuilder().limit(1).unique();
    }

    /**
     * Callers clear the table before storing another user's profile (BaseApp.clearMyProfiles),
     * so the row of the same id is replaced and the table keeps one row.
     */
    public static long insertOrUpdate(ProfileBean bean) {
        return getDao().insertOrReplace(bean);
    }

    public static void deleteAll() {
        getDao().deleteAll();
    }

    private static ProfileBeanDao getDao() {
        return GlobalDBManager.getInstance().getDaoSession().getProfileBeanDao();
    }

}
