/*
 * Pairs a key string with a card string; both fields are public, so the getters and setters are
 * only one way to reach them.
 */
package com.example.administrator.xingruitong.entity;

public class CardModel {
    public String key;
    public String card;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getCard() {
        return card;
    }

    public void setCard(String card) {
        this.card = card;
    }

    public CardModel(String key, String card) {
        this.key = key;
        this.card = card;
    }
}
