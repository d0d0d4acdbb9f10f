package de.rendavia.mticket.model.credit;

public class CreditItem {
}
