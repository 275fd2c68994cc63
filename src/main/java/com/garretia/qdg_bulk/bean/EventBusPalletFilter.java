/*
 * Has no fields or methods, so only its type sets an instance apart.
 */
package com.garretia.qdg_bulk.bean;

public class EventBusPalletFilter {
}
