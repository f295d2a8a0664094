package com.evsaro.nlog.example;

/**
 * The Dubbo service this application exports and calls.
 */
public interface GreetingService {

    String greet(String name);
}
