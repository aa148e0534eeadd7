/*
 * Holds a signed-in user's data in three parts: member details, the session token and the ban
 * info. Each part starts as an empty object, so the getters never reach through a null part. The
 * mapping helpers search the member's list of linked identity providers. The access-token getters
 * read whatever token is current, so replacing it with setGamebaseToken changes what they return.
 */
package com.pridalio.android.gamebase.auth.data;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pridalio.android.gamebase.auth.mapping.data.ForcingMappingTicket;
import com.pridalio.android.gamebase.base.ValueObject;

import java.util.ArrayList;
import java.util.List;

public class AuthToken extends ValueObject {
    private static final class Member {
        String userId;
        String appId;
        long regDate;
        long lastLoginDate;
        String valid;
        ForcingMappingTicket forcingMappingTicket;
        // 실제 유저가 계정 매핑에 성공한 정보 리스트
        // 유저가 매핑에 성공한 정보가 없으면 null
        @Nullable
        List<AuthMappingInfo> authList;
    }

    @NonNull
    Member member = new Member();
    @NonNull
    AuthGamebaseToken token = new AuthGamebaseToken();
    @NonNull
    BanInfo ban = new BanInfo();

    /**
     * Returns null when no forced-mapping ticket is present.
     */
    public ForcingMappingTicket getAuthMappingTicket() {
        ForcingMappingTicket forcingMappingTicket = null;
        try {
            forcingMappingTicket = member.forcingMappingTicket;
        } catch (Exception e) {
        }
        return forcingMappingTicket;
    }

    @Nullable
    public List<AuthMappingInfo> getAuthMappingList() {
        return member.authList;
    }
    
    public void setAuthMappingList(List<AuthMappingInfo> infoList) {
        member.authList = infoList;
    }

    /**
     * Returns null rather than an empty list when there are no mappings. Otherwise it returns the
     * IdP codes in list order with duplicates kept; for example, entries coded "guest" and
     * "facebook" give ["guest", "facebook"].
     */
    public List<String> getAuthMappingInfoKeyList() {
        final List<AuthMappingInfo> authList = member.authList;

        if (authList == null || authList.size() == 0) {
            return null;
        }
        final List<String> providerList = new ArrayList<String>();
        for (AuthMappingInfo mappingInfo : authList) {
            final String provider = mappingInfo.getIdPCode();
            providerList.add(provider);
        }

        return providerList;
    }

    /**
     * Compares codes ignoring case and returns the user ID of the first match, so "Facebook" finds
     * an entry coded "facebook". It returns null when there is no list, the list is empty or
     * nothing matches. provider is dereferenced only once the list holds an entry.
     */
    public String getAuthMappingUserId(String provider) {
        final List<AuthMappingInfo> authList = member.authList;

        if (authList == null || authList.size() == 0) {
            return null;
        }

        for (AuthMappingInfo mappingInfo : authList) {
            final String idpCode = mappingInfo.getIdPCode();
            if (provider.equalsIgnoreCase(idpCode)) {
                return mappingInfo.getUserId();
            }
        }

        return null;
    }

    public BanInfo getBanInfo() {
        return ban;
    }

    @NonNull
    public AuthGamebaseToken getGamebaseToken() {
        return token;
    }

    public void setGamebaseToken(@NonNull AuthGamebaseToken token) {
        this.token = token;
    }

    public String getUserId() {
        return member.userId;
    }

    public String getAppId() {
        return member.appId;
    }

    public long getRegDate() {
        return member.regDate;
    }

    public long getLastLoginDate() {
        return member.lastLoginDate;
    }

    public String getValid() {
        return member.valid;
    }

    public String getAccessToken() {
        return token.accessToken;
    }

    public String getAccessTokenSecret() {
        return token.accessTokenSecret;
    }
}
