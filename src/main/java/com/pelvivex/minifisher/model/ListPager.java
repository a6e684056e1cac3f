package com.pelvivex.minifisher.model;

import java.util.List;

/**
 * 分页列表，由 Gson 从 Data 的 {"Items":[...],"HasElse":bool} 转来。
 * HasElse 为 true 表示还有下一页。
 */
public class ListPager<T> {
	private List<T> Items;
	private boolean HasElse;

	public List<T> getItems() {
		return Items;
	}

	public boolean isHasElse() {
		return HasElse;
	}
}
