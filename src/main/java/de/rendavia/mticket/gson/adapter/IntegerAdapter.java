package de.rendavia.mticket.gson.adapter;

public class IntegerAdapter {
}
