package app.data;

import android.content.Context;

import app.model2.ContactInfo;
import app.util.AppConfig;
import app.util.HttpHelper;

import d.a.a.a_2;
import d.a.a.c_2;
import d.a.a.e.b_2;

import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;

public class LibraryBranchService {

    
    /**
     * Returns an empty list when the response text is null. Otherwise it returns one ContactInfo
     * per element, in response order.
     */
    public static ArrayList<ContactInfo> getLibraryBranches(Context ctx) throws d.a.a.e.c_2, IOException, URISyntaxException {
        String lang = LanguagePrefs.getLanguage(ctx); 
        // The lang parameter is always sent and is empty when no language is known.
        URL url = AppConfig.buildApiUrl("/LibraryBranch", "lang=" + (lang == null ? "" : lang));
        String emails = new HttpHelper().fetchText(url);
        
        ArrayList<ContactInfo> result = new ArrayList<ContactInfo>();
        
        if (emails != null) {
            c_2 event;
            b_2 parser = new b_2();
            a_2 jemails = (a_2)parser.f(emails);

            for (int i = 0; i < jemails.size(); i++) {
                ContactInfo con = new ContactInfo();
                event = (c_2)jemails.get(i);
                // Response keys map onto ContactInfo as follows: AdrLines to photos by index, Hrs
                // to thumbnails, Id to name, ImgUrl to email, Nm to address, Phn to phone.
                a_2 jphoto = (a_2) event.get("AdrLines");
                for (int j = 0; j < jphoto.size(); j++) {
                    con.setPhoto(jphoto.get(j).toString(), j);
                    String[] ph = con.getPhotos();
                    // Each stored value is read back and printed to standard output.
                    System.out.println(ph[j]);
                }
                a_2 jthumb = (a_2) event.get("Hrs");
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
