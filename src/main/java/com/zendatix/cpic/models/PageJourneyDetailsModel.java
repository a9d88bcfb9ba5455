/*
 * Groups a page-sized list of journeys with a last-page flag, both public and mutable.
 */
package com.zendatix.cpic.models;

import java.util.ArrayList;

public class PageJourneyDetailsModel {
    public ArrayList<JourneyDetailsModel> fourJouney = new ArrayList<JourneyDetailsModel>();
    public boolean isLastPage = false;
}
