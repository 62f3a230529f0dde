/*
 * Test bean with a @NotBlank name and a nested Address whose @NotBlank city drives the validation
 * tests; Address's back-reference to User lets tests build a cycle.
 */
package com.we.core.test;

import javax.validation.constraints.NotBlank;

/**
 * 测试用的参数和返回值
 */
public class User {

    @NotBlank
    public String name;

    public Address address;

    public User() {
    }

    public User(String name, String city) {
        this.name = name;
        this.address = new Address();
        this.address.city = city;
    }

    public static class Address {
        @NotBlank
        public String city;

        public User user;
    }
}
