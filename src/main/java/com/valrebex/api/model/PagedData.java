/*
 * Holds one page of a listed result read from XML and can gather every page through a
 * caller-supplied loader. getAllPagedItems loads 0-based page 0, works out the page count from its
 * total and perpage, then loads the remaining pages in order. readFromXml first runs the base
 * read, then parses children of the subclass's item type. perpage and on_this_page take total as
 * their default, so total must be set before them.
 */
package com.valrebex.api.model;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

public abstract class PagedData<T extends VimeoData> extends VimeoData
{
	// XML START : params
	public List<T> pageItems;
	public int total;
	// XML END : params

	// XML START : attributes
	// NONSERIALIZABLE START
	public transient int pageIndex;
	// NONSERIALIZABLE END

	public int perpage;
	public int on_this_page;
	// XML END : attributes

	public static interface IPageLoader<T extends VimeoData>
	{
		PagedData<T> loadPage(int pageIndex);
	}

	public static <T extends VimeoData> List<T> getAllPagedItems(IPageLoader<T> pageLoader)
	{
		List<T> result = new ArrayList<T>();
		PagedData<T> firstPage = pageLoader.loadPage(0);
		result.addAll(firstPage.pageItems);
		int pageSize = firstPage.perpage;
		// Ceiling division: total 45 with perpage 20 gives 3 pages, loaded as 0, 1 and 2.
		int nPages = pageSize <= 0 ? 1 : (firstPage.total + pageSize - 1) / pageSize; // no items: no perpage either
		for (int page = 1; page < nPages; page++)
		{
			PagedData<T> nextPage = pageLoader.loadPage(page);
			result.addAll(nextPage.pageItems);
		}
		return result;
	}

	protected abstract Class<T> getItemType();

	@Override
	public void readFromXml(Element data)
	{
		super.readFromXml(data);
		pageItems = readChildren(data, getItemType());

		// The XML page number is 1-based and is stored 0-based; a missing value gives 0.
		pageIndex = readIntAttribute(data, "page", 1) - 1;
		perpage = readIntAttribute(data, "perpage", total);
		on_this_page = readIntAttribute(data, "on_this_page", total);
	}
}
