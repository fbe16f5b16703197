/*
 * The user-search counterpart uses a SearchForUsersResponse on success and a BaseResponse on
 * failure, each through its own method.
 */
package com.miviro.bink.interfaces;

import com.miviro.bink.models.BaseResponse;
import com.miviro.bink.models.SearchForUsersResponse;

public interface SearchForUsersRequestListener {
    void onSearchForUsersRequested(SearchForUsersResponse response);
    void onSearchForUsersRequestError(BaseResponse response);
}
