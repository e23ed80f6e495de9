/*
 * Enumerates units for recorded weight or speed values, each with a numeric id and a short display
 * string. getEnum maps an id back and defaults to KG for unknown ids.
 */
package com.torterex.android.model.enums;

/**
 * Different units of weight.
 */
public enum WeightUnit {
  KG(1, "kg"),
  LB(2, "lb"),
  BODY_WEIGHT(3, "Body Weight"),
  PLATES(4, "Plates"),
  KM_PER_HOUR(5,"km/h"),
  MILES_PER_HOUR(6, "mph");

  public int id;
  public String value;
  WeightUnit(int id, String value) {
    this.id = id;
    this.value = value;
  }

  public static WeightUnit getEnum(int id) {
    for (WeightUnit weightUnit : values()) {
      if (weightUnit.id == id) {
        return weightUnit;
      }
    }
    return WeightUnit.KG;
  }
}
