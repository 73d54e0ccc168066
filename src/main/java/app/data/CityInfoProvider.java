/*
 * Supplies the fixed list of city info items, each pairing a page code with the string resource id
 * of its label.
 */
package app.data;

import coa.PelveRio.AndroidApp.R;
import app.model.CityInfoItem;

/**
 * Provides access to lists of city info items
 * 
 *
 */
public class CityInfoProvider {

    /**
     * Builds a new array on each call, so a caller may change its copy without affecting later
     * calls; callers receive the items in the order written here.
     */
    public static CityInfoItem[] getCityInfoItems() {
        return new CityInfoItem[] {
            new CityInfoItem("AnaheimAlert", R.string.CityInfoAnaheimAlert),
            new CityInfoItem("CommunityFacilities", R.string.CityInfoCommunityCenters),
            new CityInfoItem("FireStations", R.string.CityInfoFireStations),
            new CityInfoItem("Jobs", R.string.CityInfoJobs),
            new CityInfoItem("LibraryLoc", R.string.CityInfoLibraryLocations),
            new CityInfoItem("Parks", R.string.CityInfoParks),
            new CityInfoItem("UtilityBill", R.string.CityInfoPayUtilityBill),
            new CityInfoItem("PoliceServices", R.string.CityInfoPoliceServices),
        }; 
    }

}
