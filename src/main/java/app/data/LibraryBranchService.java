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

    
    /**
     * Returns an empty list when the response text is null. Otherwise it returns one ContactInfo
     * per element, in response order.
     */
    public static ArrayList<ContactInfo> getLibraryBranches(Context ctx) throws org.json.simple.parser.ParseException, IOException, URISyntaxException {
        String lang = LanguagePrefs.getLanguage(ctx); 
        // The lang parameter is always sent and is empty when no language is known.
        URL url = AppConfig.buildApiUrl("/LibraryBranch", "lang=" + (lang == null ? "" : lang));
        String emails = new HttpHelper().fetchText(url);
        
        ArrayList<ContactInfo> result = new ArrayList<ContactInfo>();
        
        if (emails != null) {
            JSONObject event;
            JSONParser parser = new JSONParser();
            JSONArray jemails = (JSONArray)parser.parse(emails);

            for (int i = 0; i < jemails.size(); i++) {
                ContactInfo con = new ContactInfo();
                event = (JSONObject)jemails.get(i);
                // Response keys map onto ContactInfo as follows: AdrLines to photos by index, Hrs
                // to thumbnails, Id to name, ImgUrl to email, Nm to address, Phn to phone.
                JSONArray jphoto = (JSONArray) event.get("AdrLines");
                for (int j = 0; j < jphoto.size(); j++) {
                    con.setPhoto(jphoto.get(j).toString(), j);
                    String[] ph = con.getPhotos();
                    // Each stored value is read back and printed to standard output.
                    System.out.println(ph[j]);
                }
                JSONArray jthumb = (JSONArray) event.get("Hrs");
                for (int x = 0; x < jthumb.size(); x++) {
                    con.setThumbnail(jthumb.get(x).toString(), x);
                    String[] t = con.getThumbnails();
                    System.out.println(t[x]);
                }
                con.setName(event.get("Id").toString());
                System.out.println(con.getName());
                con.setEmail(event.get("ImgUrl").toString());
                System.out.println(con.getEmail());
                // Lat and Lon must parse as doubles, or NumberFormatException aborts the whole
                // list.
                con.setLatitude(Double.parseDouble(event.get("Lat").toString()));
                System.out.println(con.getLatitude());
                con.setLongitude(Double.parseDouble(event.get("Lon").toString()));
                System.out.println(con.getLongitude());
                con.setAddress(event.get("Nm").toString());
                System.out.println(con.getAddress());
                con.setPhone(event.get("Phn").toString());
                System.out.println(con.getPhone());
                
                result.add(con);
                System.out.println("");
            }
        }
        return result;
    }
}
