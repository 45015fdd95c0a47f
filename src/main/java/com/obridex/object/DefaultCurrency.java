package com.obridex.object;

import android.content.Context;

import androidx.core.os.ConfigurationCompat;

import java.util.Currency;
import java.util.Locale;

/**
 * The currency of the device's locale, used for accounts created without a chosen currency. A
 * locale with no country, or a country with no currency, falls back to the US dollar.
 */
public class DefaultCurrency {
    private String currencyCode;
    private String currencySymbol;
    private String countryName;
    private int decimal;

    public DefaultCurrency(Context context) {
        Locale locale = ConfigurationCompat.getLocales(context.getResources().getConfiguration()).get(0);
        Currency currency = null;
        if (locale != null) {
            try {
                currency = Currency.getInstance(locale);
            } catch (IllegalArgumentException e) {
                currency = null;
            }
        }
        if (currency == null) {
            locale = Locale.US;
            currency = Currency.getInstance(locale);
        }
        currencyCode = currency.getCurrencyCode();
        currencySymbol = currency.getSymbol(locale);
        countryName = locale.getDisplayCountry();
        // Pseudo-currencies report -1 fraction digits.
        decimal = Math.max(currency.getDefaultFractionDigits(), 0);
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public String getCurrencySymbol() {
        return currencySymbol;
    }

    public String getCountryName() {
        return countryName;
    }

    public int getDecimal() {
        return decimal;
    }
}
