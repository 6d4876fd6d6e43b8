package com.belmenia.sdk;

import android.support.annotation.NonNull;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Custom attributes to store on the device, sent with
 * {@link Carnival#setAttributes(AttributeMap, Carnival.AttributesHandler)}. The merge rule decides
 * whether they are added to those the server has ({@link #RULE_UPDATE}) or replace them
 * ({@link #RULE_REPLACE}).
 */
public class AttributeMap {

  /** The attributes are merged into the device's attributes (PATCH). The default. */
  public static final int RULE_UPDATE = 1;

  /** The attributes replace all of the device's attributes (PUT). */
  public static final int RULE_REPLACE = 2;

  private final Map<String, Device.Attribute> attributes = new HashMap<>();
  private int mergeRules = RULE_UPDATE;

  public AttributeMap() {
  }

  public void putString(@NonNull String key, String value) {
    attributes.put(key, new Device.GenericAttribute<>(value, String.class));
  }

  public void putInt(@NonNull String key, int value) {
    attributes.put(key, new Device.GenericAttribute<>(value, Integer.class));
  }

  public void putFloat(@NonNull String key, float value) {
    attributes.put(key, new Device.GenericAttribute<>(value, Float.class));
  }

  public void putBoolean(@NonNull String key, boolean value) {
    attributes.put(key, new Device.GenericAttribute<>(value, Boolean.class));
  }

  public void putDate(@NonNull String key, Date value) {
    attributes.put(key, new Device.DateAttribute(value));
  }

  /**
   * @param mergeRules {@link #RULE_UPDATE} or {@link #RULE_REPLACE}
   */
  public void setMergeRules(int mergeRules) {
    this.mergeRules = mergeRules;
  }

  int getMergeRules() {
    return mergeRules;
  }

  Map<String, Device.Attribute> getAttributes() {
    return attributes;
  }
}
