package com.ixrovio.library.model;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * ProfileBean.update applies a profile change by its snake_case key, as the edit screens cache
 * what they sent to the server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ProfileBeanUpdateTest {

    @Test
    public void numbersAreParsedIntoTheirFields() {
        ProfileBean bean = new ProfileBean();
        bean.update("age", "31");
        bean.update("gold", "1");
        bean.update("role", "2");
        bean.update("filter_city", "-1");

        assertEquals(31, bean.getAge());
        assertEquals(1, bean.getGold());
        assertEquals(2, bean.getRole());
        assertEquals(-1L, bean.getFilterCity());
    }

    /**
     * The password is sent as Base64(plain); the profile keeps MD5(plain) for the old-password
     * check and Base64(plain) as randomStr for the automatic re-login.
     */
    @Test
    public void passwordKeyKeepsMd5AndBase64Forms() {
        ProfileBean bean = new ProfileBean();
        bean.setPassword("old-md5");
        bean.setRandomStr("old-base64");

        bean.update("password", "bmV3U2VjcmV0MQ==");

        assertEquals("a364f1e869b11443f11076a53e29b6f4", bean.getPassword());
        assertEquals("bmV3U2VjcmV0MQ==", bean.getRandomStr());
    }
}
