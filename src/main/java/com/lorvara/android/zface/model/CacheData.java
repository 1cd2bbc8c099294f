package com.lorvara.android.zface.model;

/**
 * 接口 json 缓存，FinalDb 实体（见 CacheFactory）。
 */
public class CacheData {
	private int id;
	private int cachetype;
	public String cacheData;

	public String getCacheData() {
		return cacheData;
	}

	public void setCacheData(String cacheData) {
		this.cacheData = cacheData;
	}

	public void setCachetype(int cachetype) {
		this.cachetype = cachetype;
	}
}
