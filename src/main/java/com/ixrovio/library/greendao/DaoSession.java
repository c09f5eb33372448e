/*
 * Builds one DAO per entity for a single session. It clones the configs that DaoMaster registered,
 * gives each clone an identity scope of the requested type, and builds each DAO on its clone. Each
 * DAO is registered under its entity class, so the generic AbstractDaoSession methods find it from
 * an entity or class alone. clear empties all four scopes, so later loads come from the database
 * instead of from cached objects.
 */
package com.ixrovio.library.greendao;

import com.ixrovio.library.model.CityBean;
import com.ixrovio.library.model.CountryBean;
import com.ixrovio.library.model.ProfileBean;
import com.ixrovio.library.model.StateBean;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * {@inheritDoc}
 *
 * @see org.greenrobot.greendao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    /**
     * Kept as fields only so that clear can reach their identity scopes.
     */
    private final DaoConfig profileBeanDaoConfig;
    private final DaoConfig countryBeanDaoConfig;
    private final DaoConfig stateBeanDaoConfig;
    private final DaoConfig cityBeanDaoConfig;

    private final ProfileBeanDao profileBeanDao;
    private final CountryBeanDao countryBeanDao;
    private final StateBeanDao stateBeanDao;
    private final CityBeanDao cityBeanDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // The map is shared by every session of one DaoMaster, so each session clones its config.
        // Initialising the scope on the shared original would let sessions share cached entities.
        // A class that DaoMaster did not register gives null here, and clone then throws.
        profileBeanDaoConfig = daoConfigMap.get(ProfileBeanDao.class).clone();
        profileBeanDaoConfig.initIdentityScope(type);

        countryBeanDaoConfig = daoConfigMap.get(CountryBeanDao.class).clone();
        countryBeanDaoConfig.initIdentityScope(type);

        stateBeanDaoConfig = daoConfigMap.get(StateBeanDao.class).clone();
        stateBeanDaoConfig.initIdentityScope(type);

        cityBeanDaoConfig = daoConfigMap.get(CityBeanDao.class).clone();
        cityBeanDaoConfig.initIdentityScope(type);

        // Each DAO takes its identity scope from its config when it is built, so the scopes are
        // initialised above first.
        profileBeanDao = new ProfileBeanDao(profileBeanDaoConfig, this);
        countryBeanDao = new CountryBeanDao(countryBeanDaoConfig, this);
        stateBeanDao = new StateBeanDao(stateBeanDaoConfig, this);
        cityBeanDao = new CityBeanDao(cityBeanDaoConfig, this);

        // The entity class is the lookup key for calls such as insert(entity) or load(Class, key)
        // made on the session.
        registerDao(ProfileBean.class, profileBeanDao);
        registerDao(CountryBean.class, countryBeanDao);
        registerDao(StateBean.class, stateBeanDao);
        registerDao(CityBean.class, cityBeanDao);
    }

    public void clear() {
        profileBeanDaoConfig.clearIdentityScope();
        countryBeanDaoConfig.clearIdentityScope();
        stateBeanDaoConfig.clearIdentityScope();
        cityBeanDaoConfig.clearIdentityScope();
    }

    public ProfileBeanDao getProfileBeanDao() {
        return profileBeanDao;
    }

    public CountryBeanDao getCountryBeanDao() {
        return countryBeanDao;
    }

    public StateBeanDao getStateBeanDao() {
        return stateBeanDao;
    }

    public CityBeanDao getCityBeanDao() {
        return cityBeanDao;
    }

}
