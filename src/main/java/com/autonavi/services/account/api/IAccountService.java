package com.autonavi.services.account.api;

public interface IAccountService {
    /** The signed-in user's token, "" when nobody is signed in. */
    String getLoginToken();
}
