/*
 * Static helpers for ProfileBean rows in the current user's database. Each call fetches the DAO
 * through CurrentUserDBManager, so the helpers always act on whichever user's database is open at
 * the time of the call.
 */
package com.ixrovio.library.greendao.service;

import com.ixrovio.library.greendao.ProfileBeanDao;
import com.ixrovio.library.greendao.helper.CurrentUserDBManager;
import com.ixrovio.library.model.ProfileBean;

import java.util.List;

public class ProfileBeanDBService {

    public static long insertOrUpdate(ProfileBean bean) {
        // insertOrReplace overwrites any row with the same key and returns that row's id.
        return getDao().insertOrReplace(bean);
    }

    public static void insertOrUpdate(List<ProfileBean> beans) {
        getDao().insertOrReplaceInTx(beans);
    }

    public static void deleteAll(){
        getDao().deleteAll();
    }

    public static ProfileBean getProfilesById(long id) {
        // Returns null when no row matches the id.
        return getDao().queryBuilder().where(ProfileBeanDao.Properties.Id.eq(id)).unique();
    }

    /**
     * Returns -1 when no profile has this id. Otherwise it writes the new block status back and
     * returns the row id.
     */
    public static long updateBlockStatus(long id, int status) {
        ProfileBean profilesBean = getDao().queryBuilder().where(ProfileBeanDao.Properties.Id.eq(id)).unique();
        if (profilesBean == null) {
            return -1;
        }
        profilesBean.setBlockedByMe(status);
        return insertOrUpdate(profilesBean);
    }

    private static ProfileBeanDao getDao() {
        return CurrentUserDBManager.getInstance().getDaoSession().getProfileBeanDao();
    }

}
