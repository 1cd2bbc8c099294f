package com.lorvara.android.zface.model;

import java.util.List;

import net.tsz.afinal.FinalDb;

/**
 * Each constant is the value stored in the cachetype column. Values must stay distinct, because
 * saving one type deletes every row with that value.
 */
public class CacheFactory {
	//咨询
	public static final int CACHE_TYPE_CONSULT=0x01;           //咨询轮播
	public static final int CACHE_TYPE_ORGLIST=0x02;           //合作机构
	public static final int CACHE_TYPE_GV=0x03;                //热点滚动
	public static final int CACHE_TYPE_NAVLIST=0x04;           //美容整形普通
	public static final int CACHE_TYPE_HOT_0=0x05;             //HOT普通
	public static final int CACHE_TYPE_HOT_1=0x06;             //HOT轮播
	public static final int CACHE_TYPE_ADVRT=0x07;             //广告
	public static final int CACHE_TYPE_ACTY=0x08;             //热点精选
	
	public static final int CACHE_TYPE_GV_SUB=0x09;           //滚动子
	
	//视频
	public static final int CACHE_TYPE_CITYLIST=0x0A;          //城市列表
	
	//艺人
	public static final int CACHE_TYPE_US=0x0D;          //艺人列表
	public static final int CACHE_TYPE_EXPERT=0x0C;          //专家列表
	
	//历史咨询
	public static final int CACHE_TYPE_MYCONSULT_HISTORY=0x0E;          //咨询历史

	//我的购物车
	public static final int CACHE_TYPE_SALEITEM=0x0F;          //商品购物车列表
	
	
	public static final int CACHE_WATERFALLS_ITEMS=0x10; 		//首页瀑布流缓存
	
/** 添加缓存 接口json数据
 * @param fb
 *            FinalDb
 * @param strCacheData
 *            缓存数据
 * @param cacheType
 *            缓存类型  对应 CacheFactory 的常量
 */
public static void saveCache(FinalDb fb, String strCacheData, int cacheType) {
	fb.deleteByWhere(CacheData.class, "cachetype=" + cacheType);	
	CacheData cacheData = new CacheData();	
	cacheData.setCachetype(cacheType);
	cacheData.setCacheData(strCacheData);
	fb.save(cacheData);
}
/** 获取缓存
 * @param fb     FinalDb
 * @param cacheType   缓存类型 对应 CacheFactory 的常量
 * @return 第一条缓存，没有则为 null
 */
public static CacheData getCache(FinalDb fb,int cacheType) {
	// When several rows share a type, only the first returned is used.
	List<CacheData> listCache = fb.findAllByWhere(CacheData.class,
			"cachetype=" + cacheType);// 缓存
	if (listCache.size() > 0) {
		return listCache.get(0);
	}
	return null;
}
}
