/*
 * Holds the display and pricing strings for one selectable pro payment plan and lets it travel
 * between Android components as a Parcelable. Equality uses only the title and the count, ignoring
 * case. writeToParcel and the Parcel constructor must handle the fields in the same order, because
 * a Parcel is read back strictly in sequence. The position field is never written, so a rebuilt
 * copy has position 0.
 */
package com.SyleNex.proMode;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

/**
 * This class represents one card item data holder in the pro features list
 */
public class ProPaymentItem implements Parcelable {

    public int position;
    public String count;
    public String discount;
    public String title;
    public String totalPrice;
    public String price;
    public String currency;
    public String eventPrice;
    public String internationalPrice;
    public String totalInternationalPrice;
    public String packagePrice;
    public String paymentPackage;
    public String currencyISO;

    public String offerString;

    public String subscriptionPeriod;
    public String offerDiscount;

    public String billingOffer = "";

    /**
     * The defaults for validity, oldPrice, oldPriceTotal and billingOffer hold only for the no-arg
     * constructor. The Parcel constructor overwrites them with whatever was written, including
     * null.
     */
    public String validity = "1 year";
    public boolean isSelected;
    public String oldPrice = "0";
    public String oldPriceTotal = "0";
    /**
     * freeDays is a number of days and defaults to 0.
     */
    public int freeDays;

    /**
     * Leaves most string fields null, so callers fill the public fields directly before the item
     * is compared, hashed or parcelled.
     */
    public ProPaymentItem() {

    }

    @Override
    public boolean equals(Object other) {
        if (other == null)
            return false;

        if (other == this)
            return true;

        if (!(other instanceof ProPaymentItem))
            return false;

        ProPaymentItem otherItem = (ProPaymentItem) other;
        // Price, currency and selection are ignored here, so a plan with title "Gold" and count
        // "12" equals one with "gold" and "12" even if their prices differ.
        return (this.title.equalsIgnoreCase(otherItem.title) && this.count.equalsIgnoreCase(otherItem.count));
    }


    @Override
    public int hashCode() {
        // Adds the hash codes of title and count.
        return this.title.hashCode() + this.count.hashCode();
    }

    @NonNull
    @Override
    public String toString() {
        return "title = " + this.title + " ,count = " + this.count + " ,validity = " + this.validity + " ,price = " + this.price + " ,totalPrice = " + this.totalPrice + " ,discount = " + this.discount + " ,offer = " + this.offerString + " ,currency = " + this.currencyISO;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Every field except position is written. The order here must match the Parcel constructor
        // exactly, so a new field must go at the same place in both methods.
        dest.writeString(count);
        dest.writeString(title);
        dest.writeString(discount);
        // A Parcel has no boolean write here, so the flag is stored as byte 1 or 0. The reader
        // treats any nonzero byte as true.
        dest.writeByte((byte) (isSelected ? 1 : 0));
        dest.writeString(price);
        dest.writeString(currency);
        dest.writeString(paymentPackage);
        dest.writeString(internationalPrice);
        dest.writeString(totalPrice);
        dest.writeString(totalInternationalPrice);
        dest.writeString(eventPrice);
        dest.writeString(validity);
        dest.writeString(oldPrice);
        dest.writeString(offerString);
        dest.writeString(oldPriceTotal);
        dest.writeInt(freeDays);
        dest.writeString(currencyISO);
        dest.writeString(packagePrice);
        dest.writeString(offerDiscount);
        dest.writeString(billingOffer);
        dest.writeString(subscriptionPeriod);
    }

    /**
     * Reads the values back in the order writeToParcel wrote them. Reading one out of order would
     * shift every later value into the wrong field.
     */
    public ProPaymentItem(Parcel in) {
        count = in.readString();
        title = in.readString();
        discount = in.readString();
        isSelected = in.readByte() != 0;
        price = in.readString();
        currency = in.readString();
        paymentPackage = in.readString();
        internationalPrice = in.readString();
        totalPrice = in.readString();
        totalInternationalPrice = in.readString();
        eventPrice = in.readString();
        validity = in.readString();
        oldPrice = in.readString();
        offerString = in.readString();
        oldPriceTotal = in.readString();
        freeDays = in.readInt();
        currencyISO = in.readString();
        packagePrice = in.readString();
        offerDiscount = in.readString();
        billingOffer = in.readString();
        subscriptionPeriod = in.readString();
    }

    /**
     * Android looks up this static CREATOR field to rebuild items and arrays of items from a
     * Parcel.
     */
    public static final Creator<ProPaymentItem> CREATOR = new Creator<ProPaymentItem>() {
        @Override
        public ProPaymentItem createFromParcel(Parcel in) {
            return new ProPaymentItem(in);
        }

        @Override
        public ProPaymentItem[] newArray(int size) {
            return new ProPaymentItem[size];
        }
    };
}
