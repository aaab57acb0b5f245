/*
 * A BasicResult that also carries a list of Friend records under the name groups.
 */
package com.jaltalor.ding.model;

import java.util.List;

public class Groups extends BasicResult {

    private List<Friend> groups;

    public List<Friend> getGroups() {
        return groups;
    }

    public void setGroups(List<Friend> groups) {
        this.groups = groups;
    }
}
