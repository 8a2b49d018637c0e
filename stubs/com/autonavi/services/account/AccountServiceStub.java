/*
 * Stand-in for the account module's sign-in service, which is not rebuilt here: nobody signs in,
 * so there is no login token.
 */
package com.autonavi.services.account;

import com.autonavi.services.account.api.IAccountService;

public class AccountServiceStub implements IAccountService {

    @Override
    public String getLoginToken() {
        return "";
    }
}
