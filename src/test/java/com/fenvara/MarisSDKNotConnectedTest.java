package com.fenvara;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class MarisSDKNotConnectedTest {

    /** With no board present, the console program's version requests report their errors. */
    @Test
    public void versionRequestsReportNotConnectedWithoutBoards() {
        List<String> errors = new ArrayList<>();
        MarisTwoParamsCallback<TypeWrapper<String>, String> callback = new MarisTwoParamsCallback<TypeWrapper<String>, String>() {
            @Override
            public void onSuccess(TypeWrapper<String> value) {
                errors.add("unexpected success " + value.getReturnType());
            }

            @Override
            public void onError(String message) {
                errors.add(message);
            }
        };
        MarisSDK sdk = MarisSDK.getInstance();
        sdk.getVersionGround(callback);
        sdk.getVersionAir(callback);
        assertEquals(List.of("Get Version Ground, Not connected", "Get Version Air, Not connected"), errors);
    }
}
