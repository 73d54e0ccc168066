/*
 * Downloads the library branch list for the user's language and converts each JSON object into a
 * ContactInfo. The language comes from LanguagePrefs and is sent as the lang parameter. Each
 * parsed value is also printed to standard output as it is set.
 */
package app.data;

import android.content.Context;

import app.model2.ContactInfo;
import app.util.AppConfig;
import app.util.HttpHelper;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;

public class LibraryBranchService {

    
    public static ArrayList<ContactInfo> getLibraryBranches(Context ctx) throws org.json.simple.parser.ParseException, IOException, URISyntaxException {
        String lang = LanguagePrefs.getLanguage(ctx); 
        // A null language is sent as an empty lang value.
        URL url = AppConfig.buildApiUrl("/LibraryBranch", "lang=" + (lang == null ? "" : lang));
        String responsetext = new HttpHelper().fetchText(url);
        
        ArrayList<ContactInfo> result = new ArrayList<ContactInfo>();
        
        // A null response yields an empty list.
        if (responsetext != null) {
            JSONObject jbranch;
            JSONParser parser = new JSONParser();
            JSONArray jbranches = (JSONArray)parser.parse(responsetext);

            for (int i = 0; i < jbranches.size(); i++) {
                ContactInfo branch = new ContactInfo();
                jbranch = (JSONObject)jbranches.get(i);
                // Response keys map onto ContactInfo as follows: AdrLines to address lines by index,
                // Hrs to hours lines, Id to id, ImgUrl to image url, Nm to name, Phn to phone.
                JSONArray jaddressLines = (JSONArray) jbranch.get("AdrLines");
                for (int j = 0; j < jaddressLines.size(); j++) {
                    // Lines are stored by their position in the JSON array, so the first address
                    // line goes to index 0.
                    branch.setAddressLine(jaddressLines.get(j).toString(), j);
                    System.out.println(branch.getAddressLines()[j]);
                }
                JSONArray jhours = (JSONArray) jbranch.get("Hrs");
                for (int x = 0; x < jhours.size(); x++) {
                    branch.setHoursLine(jhours.get(x).toString(), x);
                    System.out.println(branch.getHoursLines()[x]);
                }
                // Id, ImgUrl, Nm and Phn are read through toString, so a branch missing any of
                // them, or missing AdrLines or Hrs, throws NullPointerException and no list is
                // returned at all.
                branch.setId(jbranch.get("Id").toString());
                System.out.println(branch.getId());
                branch.setImageUrl(jbranch.get("ImgUrl").toString());
                System.out.println(branch.getImageUrl());
                // Lat and Lon are parsed as doubles from their text, so "33.83" becomes 33.83,
                // while non-numeric text throws NumberFormatException.
                branch.setLatitude(Double.parseDouble(jbranch.get("Lat").toString()));
                System.out.println(branch.getLatitude());
                branch.setLongitude(Double.parseDouble(jbranch.get("Lon").toString()));
                System.out.println(branch.getLongitude());
                branch.setName(jbranch.get("Nm").toString());
                System.out.println(branch.getName());
                branch.setPhone(jbranch.get("Phn").toString());
                System.out.println(branch.getPhone());
                
                result.add(branch);
                // An empty line separates one branch's printed values from the next.
                System.out.println("");
            }
        }
        return result;
    }
}
