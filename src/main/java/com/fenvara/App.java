/*
 * Demo entry point that gets the MarisSDK singleton and then makes three queries, spaced by sleeps
 * on the main thread: getVersionGround, getVersionAir and getMicrohardBindingStatus. Each query
 * passes an anonymous MarisTwoParamsCallback that prints the wrapped value from onSuccess or the
 * text from onError.
 */
package com.fenvara;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class App {

    private static final Logger sLogger = LoggerFactory.getLogger(App.class);

    public static void main(String[] args) {
        System.out.println("Hello Maris!");

        MarisSDK marisSDK = MarisSDK.getInstance();

        //wait 5 seconds after creating the instance before executing the api calls
        try {
            // If this sleep is interrupted, the stack trace is printed and getVersionGround is
            // skipped, because both sit in one try block; the later try blocks are independent and
            // still run.
            Thread.sleep(5000);
            marisSDK.getVersionGround(new MarisTwoParamsCallback<TypeWrapper<String>, String>() {
                @Override
                public void onSuccess(TypeWrapper<String> value) {
                    System.out.println("Ground version is " + value.getReturnType());
                }

                @Override
                public void onError(String message) {
                    System.out.println(message);
                }
            });
        } catch (InterruptedException interruptedException) {
            interruptedException.printStackTrace();
        }

        try {
            Thread.sleep(3000);
            marisSDK.getVersionAir(new MarisTwoParamsCallback<TypeWrapper<String>, String>() {
                @Override
                public void onSuccess(TypeWrapper<String> value) {
                    System.out.println("Air version is " + value.getReturnType());
                }

                @Override
                public void onError(String message) {
                    System.out.println(message);
                }
            });
        } catch (InterruptedException interruptedException) {
            interruptedException.printStackTrace();
        }

        try {
            Thread.sleep(3000);
            // The status comes back as a TypeWrapper<Byte>, and its raw value is printed; onError
            // is empty, so failures of this query print nothing.
            marisSDK.getMicrohardBindingStatus(new MarisTwoParamsCallback<TypeWrapper<Byte>, String>() {
                @Override
                public void onSuccess(TypeWrapper<Byte> value) {
                    System.out.println(value.getReturnType());
                }

                @Override
                public void onError(String message) {

                }
            });
        } catch (InterruptedException interruptedException) {
            interruptedException.printStackTrace();
        }
    }
}
