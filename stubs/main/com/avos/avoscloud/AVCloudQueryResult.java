// Stand-in for LeanCloud's AVCloudQueryResult (SDK not served here): the rows and count(*) of a CQL query.
package com.avos.avoscloud;

import java.util.List;

public class AVCloudQueryResult {
    private final List<? extends AVObject> results;
    private final int count;

    AVCloudQueryResult(List<? extends AVObject> theResults, int theCount) {
        results = theResults;
        count = theCount;
    }

    public List<? extends AVObject> getResults() {
        return results;
    }

    public int getCount() {
        return count;
    }
}
