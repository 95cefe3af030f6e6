/*
 * Mutable page event with three public text fields and chaining setters. TdsTrackerManager writes
 * the fields as page_id, page_name and page_action.
 */
package com.tds.common.tracker.model;

public class PageModel {
    public String pageId;
    public String pageName;
    public String pageAction;

    public PageModel withPageId(String pageId) {
        this.pageId = pageId;
        return this;
    }

    public PageModel withPageName(String pageName) {
        this.pageName = pageName;
        return this;
    }

    public PageModel withPageAction(String pageAction) {
        this.pageAction = pageAction;
        return this;
    }
}
