/*
 * String constants naming account API operations: token and IdP login, logout, adding and removing
 * mappings, withdrawal, and looking up, issuing, renewing and logging in with a transfer account.
 * Each value is the camelCase form of its constant name.
 */
package com.pridalio.android.gamebase.base.constant;

/**
 * Gamebase API 메소드 이름을 정의합니다.
 */
public class ApiMethodNames {
    public static final String TOKEN_LOGIN               = "tokenLogin";
    public static final String ID_P_LOGIN                = "idPLogin";
    public static final String LOGOUT                    = "logout";
    public static final String ADD_MAPPING               = "addMapping";
    public static final String REMOVE_MAPPING            = "removeMapping";
    public static final String WITHDRAW                  = "withdraw";
    public static final String GET_TRANSFER_ACCOUNT      = "getTransferAccount";
    public static final String ISSUE_TRANSFER_ACCOUNT    = "issueTransferAccount";
    public static final String RENEW_TRANSFER_ACCOUNT    = "renewTransferAccount";
    public static final String TRANSFER_ACCOUNT_WITH_ID_P_LOGIN = "transferAccountWithIdPLogin";
}
