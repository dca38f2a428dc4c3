/*
 * Holds the groups as an array rather than a List, next to an int flag and a link string;
 * HometownGroupResponse nests it.
 */
package com.daltedex.smartdialer.retrofit.model.hometown.response;

import com.daltedex.smartdialer.retrofit.model.hometown.resultbean.HometownGroupBean;

/**
 * A zone's groups, whether the user may create one (1) and the page that creating one opens.
 */
public class HometownGroupListResponse {
    public HometownGroupBean[] hometownGroupBean;
    public int showCreateGroup;
    public String hintLink;
}
