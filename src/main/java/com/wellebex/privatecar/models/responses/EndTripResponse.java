package com.wellebex.privatecar.models.responses;

import java.io.Serializable;

public class EndTripResponse extends GeneralResponse {
    private Content content;

    public Content getContent() {
        return content;
    }

    /**
     * key "trip_pay_remaining" means the customer's credit did not cover the fare and remaining
     * is left to pay; any other key means the fare was paid from the account.
     */
    public static class Content implements Serializable {
        private String key;
        private float remaining;

        public String getKey() {
            return key;
        }

        public float getRemaining() {
            return remaining;
        }
    }
}
