package com.pridalio.android.logncrash.internal;

/**
 * NELO에 이벤트를 전송할 때에 사용하는 정책을 나타낸다.
 */
public enum SendPolicy {
    /**
     * 가용한 네트워크가 있다면 모두 전송한다.
     */
    ALL,
    /**
     * Wi-Fi(무선 네트워크)가 사용되고 있을 때에만 전송하며,  버퍼링이 설정되어 있어도 파일로 저장하지 않는다.
     */
    ONLY_WIFI_WITHOUT_FILE_SAVE,
    /**
     * Wi-Fi(무선 네트워크)가 사용되고 있을 때에만 전송하며, 이외의 경우는 파일에 저장한다.
     */
    ONLY_WIFI_WITH_FILE_SAVE;

    /**
     * 정의된 모든 SendPolicy 값의 배열을 반환한다.
     *
     * @return 정의된 모든 SendPolicy 값의 배열
     */
    public static SendPolicy[] copyValues() {
        return SendPolicy.values().clone();
    }
}
