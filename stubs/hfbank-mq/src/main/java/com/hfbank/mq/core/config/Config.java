/*
 * Stand-in for the com.hfbank MQ client library, which cannot be had here: only the members this
 * project calls, sending through the ActiveMQ client.
 */
package com.hfbank.mq.core.config;

/**
 * A connection to a broker: its URL and credentials.
 */
public class Config {

    private String brokerUrl;

    private String userName;

    private String password;

    public String getBrokerUrl() {
        return brokerUrl;
    }

    public void setBrokerUrl(String brokerUrl) {
        this.brokerUrl = brokerUrl;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
