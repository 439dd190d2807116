package com.brilara.tcgutils.model;

/**
 * State a detail activity keeps across its fragments. Nothing is kept in it yet: it only gives
 * the activity a holder to pass through getActivityState and setActivityState.
 */
public class ActivityState {
}
