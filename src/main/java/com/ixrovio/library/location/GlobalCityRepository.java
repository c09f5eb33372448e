/*
 * Looks up countries, states and cities in a local greenDAO database opened by GlobalDBManager,
 * through one shared instance. Every query first gets the session from getSession, which stays
 * null until that database is open. Each method then returns its own marker for no result: null
 * for lists and beans, "-1" or "" for codes, -1 for city ids. Name lookups return the first
 * matching row, and list queries sort by name, except the hot-country list. The codes chain
 * together: a country code feeds getStatesByCountry, and a country code plus a region code feed
 * getCitiesByState.
 */
package com.ixrovio.library.location;

import android.text.TextUtils;

import com.ixrovio.library.greendao.CityBeanDao;
import com.ixrovio.library.greendao.CountryBeanDao;
import com.ixrovio.library.greendao.DaoMaster;
import com.ixrovio.library.greendao.DaoSession;
import com.ixrovio.library.greendao.StateBeanDao;
import com.ixrovio.library.greendao.helper.GlobalDBManager;
import com.ixrovio.library.model.CityBean;
import com.ixrovio.library.model.CountryBean;
import com.ixrovio.library.model.StateBean;
import com.ixrovio.library.selector.manager.SelectorManager;

import java.util.List;

import org.greenrobot.greendao.query.QueryBuilder;

/*
 * 通过greenDao从数据库中获取国家、区域、城市
 * */
public class GlobalCityRepository {

    /**
     * Set by getSession on first success and never reset, so the same session is reused for the
     * life of the instance.
     */
    private DaoSession locationSession;

    private GlobalCityRepository() {
    }

    /**
     * The session is opened on the first call after GlobalDBManager has opened the copied
     * database; until then it stays null, so an early call does not keep a session over no
     * database.
     */
    private synchronized DaoSession getSession() {
        if (locationSession == null && GlobalDBManager.getInstance().getDatabase() != null)
            locationSession = new DaoMaster(GlobalDBManager.getInstance().getDatabase()).newSession();
        return locationSession;
    }

    private static volatile GlobalCityRepository mInstance = null;

    /**
     * Double-checked locking on SelectorManager.class; the volatile field lets the outer check see
     * a fully built instance without taking the lock.
     */
    public static GlobalCityRepository getInstance() {
        if (mInstance == null) {
            synchronized (SelectorManager.class) {
                if (mInstance == null) {
                    mInstance = new GlobalCityRepository();
                }
            }
        }
        return mInstance;
    }

    /**
     * 所有国家
     *
     * @return
     */
    public List<CountryBean> getAllCountry() {
        // Returns null instead of an empty list when there is no session; otherwise every country,
        // sorted by name in ascending order.
        if (getSession() == null)
            return null;
        return getSession().getCountryBeanDao().queryBuilder().orderAsc(CountryBeanDao.Properties.Name).list();
    }

    /**
     * 热门国家
     *
     * @return
     */
    public List<CountryBean> getHotCountry() {
        if (getSession() == null)
            return null;
        // A country counts as hot when IsHot is anything but "0", and results come in descending
        // order of IsHot.
        return getSession().getCountryBeanDao().queryBuilder().where(CountryBeanDao.Properties.IsHot.notEq("0")).orderDesc(CountryBeanDao.Properties.IsHot).list();
    }

    /**
     * 国家名称→国家编码
     */
    public String getCountryCodeByName(String countryName) {
        // Three outcomes: "-1" for an empty name or an unopened database, "" when no country has
        // that exact name, otherwise the first match's code; getStatesByCountry exits early only
        // on "-1".
        if (TextUtils.isEmpty(countryName) || GlobalDBManager.getInstance().getDatabase() == null || getSession() == null)
            return "-1";
        List<CountryBean> countryBeans = getSession().getCountryBeanDao().queryBuilder().where(CountryBeanDao.Properties.Name.eq(countryName)).list();
        if (countryBeans != null && !countryBeans.isEmpty())
            return countryBeans.get(0).getCode();
        else
            return "";
    }

    /**
     * 国家编码→国家
     */
    public CountryBean getCountryByCode(String countryCode) {
        // Exact code match; null for an empty code, no database, or no matching row.
        if (TextUtils.isEmpty(countryCode) || GlobalDBManager.getInstance().getDatabase() == null || getSession() == null)
            return null;
        List<CountryBean> countryBeans = getSession().getCountryBeanDao().queryBuilder().where(CountryBeanDao.Properties.Code.eq(countryCode)).list();
        if (countryBeans != null && !countryBeans.isEmpty())
            return countryBeans.get(0);
        else
            return null;
    }


    /**
     * 获取某个国家下的所有区域
     *
     * @param countryCode 国家代码
     * @return
     */
    public List<StateBean> getStatesByCountry(String countryCode) {
        // Only the "-1" marker is screened here, so an empty code still runs the query and returns
        // an empty list.
        if ("-1".equals(countryCode) || getSession() == null || getSession().getStateBeanDao().getDatabase() == null)
            return null;
        return getSession().getStateBeanDao().queryBuilder().where(StateBeanDao.Properties.Country.eq(countryCode)).orderAsc(StateBeanDao.Properties.Name).list();
    }

    /**
     * 通过区域名称获取区域代码
     *
     * @param regionName
     * @return
     */
    public String getRegionCodeByName(String regionName) {
        // No input check here; "" means no state matched or no session. With duplicate names, the
        // first row wins.
        if (getSession() == null)
            return "";
        List<StateBean> stateBeans = getSession().getStateBeanDao().queryBuilder().where(StateBeanDao.Properties.Name.eq(regionName)).list();
        if (stateBeans != null && !stateBeans.isEmpty())
            return stateBeans.get(0).getCode();
        else
            return "";
    }

    /**
     * 通过区域代码获取区域
     *
     * @param regionCode
     * @return
     */
    public StateBean getRegionByCode(String regionCode) {
        if (TextUtils.isEmpty(regionCode) || getSession() == null)
            return null;
        // Exact code match; the first row is returned if codes repeat, and null if none match.
        List<StateBean> stateBeans = getSession().getStateBeanDao().queryBuilder().where(StateBeanDao.Properties.Code.eq(regionCode)).list();
        if (stateBeans != null && !stateBeans.isEmpty())
            return stateBeans.get(0);
        else
            return null;
    }

    /**
     * 获取某个国家下的某个区域下的所有城市
     *
     * @param countryCode 国家代码
     * @param regionCode  区域代码
     * @return
     */
    public List<CityBean> getCitiesByState(String countryCode, String regionCode) {
        // Both codes must be non-empty; the two where conditions are ANDed, so a city must match
        // both country and region.
        if (TextUtils.isEmpty(countryCode) || TextUtils.isEmpty(regionCode) || getSession() == null ||
                getSession().getCityBeanDao().getDatabase() == null)
            return null;
        QueryBuilder<CityBean> qb = getSession().getCityBeanDao().queryBuilder();
        qb.where(CityBeanDao.Properties.Country.eq(countryCode), CityBeanDao.Properties.Region.eq(regionCode));
        qb.orderAsc(CityBeanDao.Properties.Name);
        return qb.list();
    }

    /**
     * 根据城市名获取城市Id
     *
     * @param cityName 城市名
     * @return 城市Id
     */
    public long getCityIdByName(String cityName) {
        if (getSession() == null)
            return -1;
        // Returns -1 when there is no session or no exact name match; if several cities share a
        // name, the first row's id is returned.
        List<CityBean> cityBeans = getSession().getCityBeanDao().queryBuilder().where(CityBeanDao.Properties.Name.eq(cityName)).list();
        if (cityBeans != null && !cityBeans.isEmpty())
            return cityBeans.get(0).getId();
        else
            return -1;
    }

    /**
     * 根据城市ID获取城市
     *
     * @param cityId 城市ID
     * @return 城市
     */
    public CityBean getCityById(long cityId) {
        // Negative ids return null; load looks the row up by primary key and yields null when no
        // row has that id.
        if (cityId < 0 || getSession() == null) return null;
        return getSession().getCityBeanDao().load(cityId);
    }
}
