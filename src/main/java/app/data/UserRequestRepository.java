/*
 * Keeps a user's service requests in the local UserRequest and UserRequestAttachment tables
 * through DatabaseAccess, and exchanges them with a remote API through HttpHelper and
 * AppConfig.buildApiUrl. saveRequest inserts a request and then its images. getAllRequests reads
 * the requests back and attaches their images. updateRequest and updateAttachmentParent move a row
 * and its images from one requestId to another, and getNextLocalId hands out negative ids. The
 * archive calls send id lists together with the archive id that getArchive reads from the local
 * Archive table, and updateArchive records the server's answer there. Static helpers return
 * string-resource id arrays for the form choices.
 */
package app.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import app.core.model.ServiceRequest;
import app.model2.Marker;
import app.util.AppConfig;
import app.util.DateUtils;
import app.util.HttpHelper;
import app.util.StringUtils;

import coa.PelveRio.AndroidApp.R;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Every query, insert and execute goes through the DatabaseAccess superclass. Attachment rows link
 * to a request by its requestId, not by the table's generated id column.
 */
public class UserRequestRepository extends DatabaseAccess {

    /**
     * Builds a new array on each call, so a caller may reorder or change it without affecting
     * other callers. It holds nine surface entries.
     */
    public static int[] getSurfaceTypeResIds() {
        return new int[] { R.string.RequestSurfaceType_Sidewalk,
                R.string.RequestSurfaceType_Wall, R.string.RequestSurfaceType_PoleTrafficBox,
                R.string.RequestSurfaceType_Building, R.string.RequestSurfaceType_TrashBin,
                R.string.RequestSurfaceType_Sign, R.string.RequestSurfaceType_FireHydrant,
                R.string.RequestSurfaceType_Alley, R.string.RequestSurfaceType_Other };
    }

    /**
     * Builds a new ten-entry array on each call.
     */
    public static int[] getRequestTypeResIds() {
        return new int[] { R.string.RequestType_Coyote, R.string.RequestType_Debris,
                R.string.RequestType_Graffiti, R.string.RequestType_HomelessConcerns,
                R.string.RequestType_ParkingEnforcement, R.string.RequestType_ShoppingCart, R.string.RequestType_Streetlight,
                R.string.RequestType_WaterWaste, R.string.RequestType_Yard, R.string.RequestType_Other };
    }

    /**
     * Seven entries, Sunday first, built fresh on each call.
     */
    public static int[] getWeekdayResIds() {
        return new int[] { R.string.Sunday, R.string.Monday, R.string.Tuesday, R.string.Wednesday, R.string.Thursday,
                R.string.Friday, R.string.Saturday };
    }

    /**
     * Three entries, built fresh on each call.
     */
    public static int[] getTimeToReachResIds() {
        return new int[] { R.string.RequestWaterWasteTimeToReach_Morning, R.string.RequestWaterWasteTimeToReach_MidDay,
                R.string.RequestWaterWasteTimeToReach_Afternoon };
    }

    /**
     * Six entries, built fresh on each call.
     */
    public static int[] getTimeOccursResIds() {
        return new int[] { R.string.RequestWaterWasteTimeOccurs_0to5, R.string.RequestWaterWasteTimeOccurs_5to9,
                R.string.RequestWaterWasteTimeOccurs_9to12, R.string.RequestWaterWasteTimeOccurs_12to16,
                R.string.RequestWaterWasteTimeOccurs_16to20, R.string.RequestWaterWasteTimeOccurs_20to24 };
    }

    /**
     * Seven entries, built fresh on each call.
     */
    public static int[] getWasteTypeResIds() {
        return new int[] { R.string.RequestWaterWasteType_BrokenSprinklerOrPipe,
                R.string.RequestWaterWasteType_ExcessiveWaterRunoff,
                R.string.RequestWaterWasteType_SprinklerOverspray,
                R.string.RequestWaterWasteType_DrivewaySidewalkHosing,
                R.string.RequestWaterWasteType_IrrigatingWrongDay,
                R.string.RequestWaterWasteType_IrrigatingDuringDaytime,
                R.string.RequestWaterWasteType_Other };
    }

    /**
     * Writes one UserRequest row from the request's getters, then its images. Detail columns are
     * filled only for graffiti and water-waste requests. For any other type, requestDtlType and
     * ref1 to ref3 are left out of the insert.
     */
    public void saveRequest(ServiceRequest request) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("requestId", request.getRequestId());
        contentValues.put("requestType", request.getRequestType());
        contentValues.put("status", request.getStatus());
        contentValues.put("name", request.getContactName());

        contentValues.put("phone", request.getPhone());
        contentValues.put("email", request.getEmail());
        contentValues.put("homeAddress", request.getHomeAddress());
        contentValues.put("latitude", request.getLatitude());
        contentValues.put("longitude", request.getLongitude());
        contentValues.put("address", request.getAddress());
        contentValues.put("description", request.getDescription());

        //--request type specific questions
        if (request.isGraffitiReport()) {
            // For graffiti, the surface type goes into the shared requestDtlType column.
            contentValues.put("requestDtlType", request.getSurfaceType());
        } else if (request.isWaterWasteReport()) {
            // Water waste reuses requestDtlType for its waste type and ref1, ref2 and ref3 for
            // time to reach, time occurs and days occur. getAllRequests passes these back in the
            // same positions.
            contentValues.put("requestDtlType", request.getWaterWasteType());
            contentValues.put("ref1", request.getWaterWasteTimeToReach());
            contentValues.put("ref2", request.getWaterWasteTimeOccurs());
            contentValues.put("ref3", request.getWaterWasteDaysOccur());
        }

        contentValues.put("requestDate", request.getDate());

        // The row must be inserted before saveAttachments runs, because attachment rows refer to
        // this requestId.
        super.insert(contentValues, "UserRequest");

        saveAttachments(request);

    }

    /**
     * Inserts one UserRequestAttachment row per image, keyed by the request's requestId. When the
     * image count is zero, nothing is inserted.
     */
    public void saveAttachments(ServiceRequest request) {
        ContentValues contentValues = new ContentValues();

        for (int i = 0; i < request.getImageCount(); i++) {
            // The single ContentValues is reused. Both keys are overwritten on each pass, so each
            // insert carries only the current image.
            contentValues.put("parentId", request.getRequestId());
            contentValues.put("img", request.getImage(i));
            super.insert(contentValues, "UserRequestAttachment");
        }
    }

    /**
     * Appends each stored image blob for the request's requestId to the request, in cursor order.
     */
    public void loadAttachments(ServiceRequest request) {
        String sql = null;
        Cursor cursor = null;

        // The requestId is concatenated straight into the SQL rather than bound as an argument.
        sql = "Select * from UserRequestAttachment where parentId = " + request.getRequestId();
        cursor = super.query(sql, null);

        // A null cursor adds no images. Any non-null cursor is closed, whether or not it held
        // rows.
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    request.addImage(cursor.getBlob(cursor.getColumnIndex("img")));
                    cursor.moveToNext();
                }
            }
            cursor.close();
        }

    }


    /**
     * Returns every stored request, newest requestDate first. When there are no rows or the cursor
     * is null, the result is an empty list rather than null. Each request costs one extra query,
     * because loadAttachments runs per row.
     */
    public List<ServiceRequest> getAllRequests() {
        List<ServiceRequest> rRet = null;
        ServiceRequest aReq = null;
        String sql = null;
        Cursor rs = null;

        rRet = new ArrayList<ServiceRequest>();
        // requestDate is read back as a string, so the descending order follows the stored text.
        sql = "Select * from UserRequest order by requestDate desc";

        rs = super.query(sql, null);
        if (rs != null) {
            if (rs.getCount() > 0) {
                rs.moveToFirst();

                while (!rs.isAfterLast()) {
                    // The constructor arguments are positional: id, requestId, requestType,
                    // status, name, phone, email, homeAddress, latitude, longitude, address,
                    // description, requestDtlType, ref1, ref2 and ref3, then requestDate. The
                    // detail columns are passed as stored, whatever the request type.
                    aReq = new ServiceRequest(rs.getInt(rs.getColumnIndex("id")), rs.getInt(rs.getColumnIndex("requestId")), rs.getString(rs.getColumnIndex("requestType")),
                            rs.getString(rs.getColumnIndex("status")), rs.getString(rs.getColumnIndex("name")), rs.getString(rs.getColumnIndex("phone")),
                            rs.getString(rs.getColumnIndex("email")), rs.getString(rs.getColumnIndex("homeAddress")),
                            rs.getDouble(rs.getColumnIndex("latitude")), rs.getDouble(rs.getColumnIndex("longitude")),
                            rs.getString(rs.getColumnIndex("address")), rs.getString(rs.getColumnIndex("description")),
                            rs.getString(rs.getColumnIndex("requestDtlType")), rs.getString(rs.getColumnIndex("ref1")),
                            rs.getString(rs.getColumnIndex("ref2")), rs.getString(rs.getColumnIndex("ref3")),
                            rs.getString(rs.getColumnIndex("requestDate"))
                    );

                    // Attachments are looked up by the requestId just read, so the images follow
                    // any requestId change made by updateRequest.
                    loadAttachments(aReq);

                    rRet.add(aReq);
                    rs.moveToNext();
                }
            }
            rs.close();
        }

        return rRet;
    }

    /**
     * Asks the server to add the given ids to the archive. The request carries the local archive
     * id and the save flag code. It returns a Marker built from the reply's Id, Total and Rc
     * fields. The result is null for a null or empty list, for a null response, or when an
     * exception is thrown before the Marker is created. Nothing here writes to the Archive table.
     */
    public Marker saveArchive(List<Long> ids) {
        Marker rRet = null;

        Marker archMkr = null;
        HttpHelper httpHelper = null;
        String rsp = null;
        HashMap<String, Object> jsnObjct = null;
        String params = null;
        String requestName = "/UserRequestArchive";
        StringBuilder str = null;
        URL url = null;
        Object obj = null;

        if (ids != null && ids.size() > 0) {
            
            try {

                archMkr = this.getArchive();
                

                str = new StringBuilder();
                // Joins the ids with commas, the first one without a leading comma. For example,
                // [12, 40, 7] becomes "12,40,7".
                str.append(ids.get(0).toString());
                for (int i = 1; i < ids.size(); i++) {
                    str.append("," + ids.get(i).toString());
                }
                

                // With no local archive row, or a row without an archive id, aId is sent empty.
                String aId = "";
                if (archMkr != null) {
                    aId = archMkr.getArchiveId() != null ? archMkr.getArchiveId().toString() : "";
                }

                // With no archive row and ids [12, 40, 7], this gives "aId=&ids=12,40,7&flag="
                // followed by the save code.
                params = String.format("aId=%s&ids=%s&flag=%d", aId, str.toString(), AppConfig.RequestType.USER_REQUEST_ARCHIVE_SAVE.getCode());

                url = AppConfig.buildApiUrl(requestName, params);

                httpHelper = new HttpHelper();
                rsp = httpHelper.fetchText(url);
                if (rsp != null) {
                    // The Marker is created before parsing. If the reply is not a JSON object, the
                    // exception is logged and this blank Marker is returned, not null.
                    rRet = new Marker();
                    jsnObjct = (JSONObject) (new JSONParser()).parse(rsp);
                    if((obj = jsnObjct.get("Id")) != null) {
                        // Each field is optional. A missing key leaves that Marker field unset,
                        // while a non-numeric value throws and ends the parsing at that point.
                        rRet.setArchiveId(Long.parseLong(obj.toString()));
                    }
                    if((obj = jsnObjct.get("Total")) != null) {
                        rRet.setTotalRows(Integer.parseInt(obj.toString()));
                    }
                    if((obj = jsnObjct.get("Rc")) != null) {
                        rRet.ignoreIndex(Integer.parseInt(obj.toString()));
                    }

                }
            } catch (Exception ex) {
                Log.e("Usr Repos saveArch srv", ex.getMessage());
            }
        }

        return rRet;
    }

    /**
     * Follows the same steps as saveArchive, but sends the remove flag code to the same endpoint.
     * It returns null in the same cases, and a blank or partly filled Marker when parsing fails.
     */
    public Marker removeFromArchive(List<Long> ids) {
        Marker rRet = null;

        Marker archMkr = null;
        HttpHelper httpHelper = null;
        String rsp = null;
        HashMap<String, Object> jsnObjct = null;
        String params = null;
        String requestName = "/UserRequestArchive";
        StringBuilder str = null;
        URL url = null;
        Object obj = null;

        if (ids != null && ids.size() > 0) {
            
            try {

                archMkr = this.getArchive();

                str = new StringBuilder();
                str.append(ids.get(0).toString());
                for (int i = 1; i < ids.size(); i++) {
                    str.append("," + ids.get(i).toString());
                }
                

                String aId = "";
                if (archMkr != null) {
                    aId = archMkr.getArchiveId() != null ? archMkr.getArchiveId().toString() : "";
                }

                // Only the flag differs from the saveArchive query. The aId and ids parts are
                // built the same way.
                params = String.format("aId=%s&ids=%s&flag=%d", aId, str.toString(), AppConfig.RequestType.USER_REQUEST_ARCHIVE_REMOVE.getCode());

                url = AppConfig.buildApiUrl(requestName, params);

                httpHelper = new HttpHelper();
                rsp = httpHelper.fetchText(url);
                if (rsp != null) {
                    rRet = new Marker();
                    jsnObjct = (JSONObject) (new JSONParser()).parse(rsp);
                    if((obj = jsnObjct.get("Id")) != null) {
                        rRet.setArchiveId(Long.parseLong(obj.toString()));
                    }
                    if((obj = jsnObjct.get("Total")) != null) {
                        rRet.setTotalRows(Integer.parseInt(obj.toString()));
                    }
                    if((obj = jsnObjct.get("Rc")) != null) {
                        rRet.ignoreIndex(Integer.parseInt(obj.toString()));
                    }

                }
            } catch (Exception ex) {
                Log.e("UsrReq repos unArch srv", ex.getMessage());
            }
        }

        return rRet;
    }

    /**
     * Records the archive id and row total from the server, stamped with the current time.
     */
    public void updateArchive(long archiveId, int totalRows) {
        Date now = null;
        SimpleDateFormat sdf;
        Marker archiveMarker = null;

        now = new Date();
        // A new SimpleDateFormat is made on each call, and the timestamp text uses
        // AppConfig.dateTimeFormat.
        sdf = new SimpleDateFormat(AppConfig.dateTimeFormat);

        // The existing row, or the lack of one, decides between the insert and the update below.
        archiveMarker = getArchive();

        // The Archive table is kept to one row: insert when none exists, otherwise update every
        // row without a where clause. Insert values are positional, in the table's column order:
        // archiveId, dateLastUpdated, totalRows.
        if(archiveMarker == null) {
            super.executeWithArgs("Insert into Archive values(?, ?, ?); commit;",
                    new Object[]{archiveId, sdf.format(now), totalRows});
        } else {

            super.executeWithArgs("Update Archive set archiveId = ?, totalRows = ?, dateLastUpdated = ?; commit;",
                    new Object[]{archiveId, totalRows, sdf.format(now)});

        }
    }

    /**
     * Reads the first Archive row into a Marker: archiveId, totalRows, and dateLastUpdated through
     * ignoreLastUpdated. It returns null when the cursor is null or has no rows. The cursor is
     * closed in every case where it is not null.
     */
    public Marker getArchive() {
        Marker rRet = null;

        Cursor cursor = null;
        String sql = null;

        sql = "Select * from Archive; ";

        cursor = super.rawQuery(sql, null);


        if (cursor != null && cursor.getCount() > 0) {
            rRet = new Marker();
            cursor.moveToFirst();
            if (!cursor.isAfterLast()) {
                rRet.setArchiveId(cursor.getInt(cursor.getColumnIndex("archiveId")));
                rRet.setTotalRows(cursor.getInt(cursor.getColumnIndex("totalRows")));
                rRet.ignoreLastUpdated(cursor.getString(cursor.getColumnIndex("dateLastUpdated")));
            }
        }

        if (cursor != null) {
            cursor.close();
        }

        return rRet;
    }

    /**
     * Fetches summary rows for one archive, filtered by a date range, request types, statuses and
     * an image choice. Each row becomes an app.model2.ServiceRequest. A failure before the list is
     * created returns null. A failure part way through the rows returns the rows added so far.
     */
    public List<app.model2.ServiceRequest> getArchivedRequestSummary(long archiveId, Date startDate, Date endDate, List<String> reqTypes, List<String> statuses, int imageChoice) {
        List<app.model2.ServiceRequest> rRet = null;
        app.model2.ServiceRequest serviceRequest = null;
        JSONObject bdy = null;
        HashMap<String, Object> row = null;
        URL url = null;
        HttpHelper httpHelper = null;
        String rsp = null;
        ArrayList<HashMap<String, Object>> deserialized = null;
        String startDt = null;
        String endDt = null;

        try {

            // Both dates are sent as AppConfig.dateFormat text.
            startDt = DateUtils.format(startDate, AppConfig.dateFormat);
            endDt = DateUtils.format(endDate, AppConfig.dateFormat);


            // The lists are joined with commas. For example, ["Graffiti", "Yard"] becomes
            // "Graffiti,Yard".
            String reqTypeCriteria = StringUtils.join(reqTypes, ",");
            String statusCriteria = StringUtils.join(statuses, ",");
            String params = String.format("aId=%d&sDte=%s&eDte=%s&reqTyps=%s&stats=%s&im=%d&", archiveId,
                    startDt,
                    endDt,
                    reqTypeCriteria,
                    statusCriteria,
                    imageChoice);
            url = AppConfig.buildApiUrl("/UserRequestArchiveSummary", params);
            httpHelper = new HttpHelper();
            rsp = httpHelper.fetchText(url);
            

            bdy = (JSONObject) (new JSONParser()).parse(rsp);

            // UsrReqs must be a JSON array of objects. Null entries are skipped below.
            deserialized = (JSONArray) bdy.get("UsrReqs");

            

            rRet = new ArrayList<app.model2.ServiceRequest>();
            for (int i = 0; i < deserialized.size(); i++) {
                row = (JSONObject) deserialized.get(i);
                if (row != null) {
                    serviceRequest = new app.model2.ServiceRequest();

                    // Summary rows: Dte goes into requestDate and Sta into
                    // status.
                    serviceRequest.setRequestDate((String) row.get("Dte"));
                    // json-simple reads whole numbers as Long and decimals as Double. So Id must
                    // be a whole number, and Lat and Lon must be decimals, for these casts to
                    // pass.
                    serviceRequest.setServerId((Long) row.get("Id"));

                    serviceRequest.setLatitude((Double) row.get("Lat"));
                    serviceRequest.setLongitude((Double) row.get("Lon"));
                    serviceRequest.setRequestType((String) row.get("ReqTyp"));
                    serviceRequest.setStatus((String) row.get("Sta"));
                    rRet.add(serviceRequest);
                }
            }
        } catch (Exception ex) {
            Log.e("UsrReqRepgetArchivedReq", ex.getMessage());
        }

        return rRet;
    }
    /**
     * Fetches one archived request with its details and attachment keys. If the fetch or parse
     * fails, the exception is logged and null is returned. If an error happens while the fields
     * are being filled, the blank request created below is returned instead.
     */
    public ServiceRequest getArchivedRequest(long archiveId, long requestId) {
        ServiceRequest rRet = null;
        ServiceRequest serviceRequest = null;
        JSONObject bdy = null;
        HashMap<String, Object> details = null;
        HashMap<String, Object> attachmentRow = null;
        ArrayList<HashMap<String, Object>> attachments = null;
        URL url = null;
        HttpHelper httpHelper = null;
        String rsp = null;

        try {
            // The archive id and request id are formatted with %d, so both go out as plain decimal
            // numbers.
            url = AppConfig.buildApiUrl("/UserRequestArchive", String.format("aId=%d&id=%d&", archiveId, requestId));
            httpHelper = new HttpHelper();
            rsp = httpHelper.fetchText(url);
            

            bdy = (JSONObject) (new JSONParser()).parse(rsp);

            details = bdy;
            attachments = (JSONArray) bdy.get("Attachments");

            // an empty request is returned when the details cannot be read
            rRet = new ServiceRequest();
            if (details != null) {
                serviceRequest = new ServiceRequest();

                // The server's Dte is parsed with AppConfig.dateTimeShortFormat and written back
                // in AppConfig.dateTimeFormat, which is the format updateArchive uses for its
                // timestamps.
                serviceRequest.setDate(DateUtils.format(DateUtils.parseDate((String) details.get("Dte"), AppConfig.dateTimeShortFormat),
                        AppConfig.dateTimeFormat));

                // These keys are cast to String, so Id, Latitude and Longitude must arrive as JSON
                // strings here. The summary call reads them as numbers instead.
                serviceRequest.setRequestIdText((String) details.get("Id"));
                serviceRequest.setAddressLine1((String) details.get("Address"));
                serviceRequest.setLatitudeText((String) details.get("Latitude"));
                serviceRequest.setLongitudeText((String) details.get("Longitude"));
                serviceRequest.setRequestType((String) details.get("IssueType"));
                serviceRequest.setStatus((String) details.get("Status"));
                serviceRequest.setDescription((String) details.get("Description"));
                // This check depends on setRequestType having run above, so the type must be set
                // before the detail fields are chosen.
                if (serviceRequest.isGraffitiReport()) {
                    serviceRequest.setSurfaceType((String) details.get("MediaType"));
                } else if (serviceRequest.isWaterWasteReport()) {
                    serviceRequest.setWaterWasteType((String) details.get("WasteType"));
                    serviceRequest.setWaterWasteTimeToReach((String) details.get("TimeToReach"));
                    serviceRequest.setWaterWasteTimeOccurs((String) details.get("TimeOccur"));
                    serviceRequest.setWaterWasteDaysOccur((String) details.get("DayOccur"));
                }

                // Only attachment keys are kept, not image bytes. A reply without an Attachments
                // array throws here, which leaves the blank request as the result.
                for (int i = 0; i < attachments.size(); i++) {
                    attachmentRow = (JSONObject) attachments.get(i);
                    if (attachmentRow != null) {
                        serviceRequest.addAttachmentId((String) attachmentRow.get("Key"));
                    }
                }

                rRet = serviceRequest;
            }
        } catch (Exception ex) {
            Log.e("getArchivedRequest Dtl", ex.getMessage());
            
        }

        return rRet;
    }

    /**
     * Returns the next free negative requestId for a request held only on the device. For example,
     * stored ids {-3, 5, 12} give -4, while {5, 12} give -1. The result stays -1 unless the
     * smallest stored id is negative.
     */
    public Long getNextLocalId() {
        Long rRet = -1L;

        String sql = "Select min(requestId) as requestId from UserRequest ";
        Cursor cursor = super.rawQuery(sql, null);
        if (cursor != null) {
            if (cursor.getCount() == 1) {
                cursor.moveToFirst();
                if (!cursor.isAfterLast()) {
                    // The minimum is read with getInt and then widened to Long.
                    Long minId = (long) cursor.getInt(cursor.getColumnIndex("requestId"));
                    // local ids are negative and count down from -1
                    if (minId < 0) {
                        rRet = minId - 1;
                    }
                }
            }
            cursor.close();
        }

        return rRet;
    }

    /**
     * Deletes the requests with these requestIds, then their attachment rows. It uses the same
     * bound values and placeholder list for both deletes. A null or empty list changes nothing.
     */
    public void deleteRequests(List<Long> ids) {
        StringBuilder str = null;
        Object[] params = null;
        int totalParams = 0;
        String sql = null;

        if (ids != null && ids.size() > 0) {
            totalParams = ids.size();
            // The capacity 2n-1 fits the placeholders exactly. For three ids, "?,?,?" is five
            // characters.
            str = new StringBuilder(totalParams * 2 - 1);
            str.append("?");
            for (int i = 1; i < totalParams; i++) {
                str.append(",?");
            }
            sql = String.format("Delete From UserRequest where requestId IN (%s); commit;", str.toString());
            params = ids.toArray();
            super.executeWithArgs(sql, params);

            // The placeholder count equals the array length, which deleteAttachments relies on.
            this.deleteAttachments(params, str.toString());

        }
    }

    /**
     * The number of "?" marks in placeholders must equal the length of ids. An empty or null
     * placeholder string deletes nothing.
     */
    public void deleteAttachments(Object[] ids, String placeholders) {
        String sql = null;

        if (placeholders != null && placeholders.length() > 0) {
            sql = "Delete From UserRequestAttachment where parentId IN (" + placeholders + "); commit;";

            super.executeWithArgs(sql, ids);
        }
    }

    /**
     * Rewrites every column of the row whose requestId is oldId, including requestId itself, so a
     * row can be moved to a new id. Unlike saveRequest, a request that is neither graffiti nor
     * water waste gets requestDtlType and ref1 to ref3 set to null rather than left alone.
     */
    public void updateRequest(Long oldId, ServiceRequest request) {
        String refType = null;
        String ref1 = null;
        String ref2 = null;
        String ref3 = null;

        if (request.isGraffitiReport()) {
            refType = request.getSurfaceType();
        } else if (request.isWaterWasteReport()) {
            refType = request.getWaterWasteType();
            ref1 = request.getWaterWasteTimeToReach();
            ref2 = request.getWaterWasteTimeOccurs();
            ref3 = request.getWaterWasteDaysOccur();
        }

        // There are seventeen bound values in placeholder order, with oldId last for the where
        // clause.
        super.executeWithArgs("Update UserRequest set requestId = ?, requestType = ?, status = ?, name = ?, phone = ?,"
                        + " email = ?, homeAddress = ?, latitude = ?, longitude = ?, address = ?, description = ?,"
                        + " requestDtlType = ?, ref1 = ?, ref2 = ?, ref3 = ?, requestDate = ?  where requestId = ?; commit;",
                new Object[]{request.getRequestId(), request.getRequestType(), request.getStatus(), request.getContactName(),
                        request.getPhone(), request.getEmail(), request.getHomeAddress(), request.getLatitude(),
                        request.getLongitude(), request.getAddress(), request.getDescription(), refType,
                        ref1, ref2, ref3, request.getDate(), oldId});

        // Attachment rows are moved to the new requestId only when the request object holds
        // images. Otherwise, rows stored under oldId keep that parentId.
        if (request.getImageCount() > 0) {
            this.updateAttachmentParent(oldId, request.getRequestId());
        }
    }

    /**
     * Moves every attachment from oldId to newId. When oldId has no attachments, nothing changes.
     */
    public void updateAttachmentParent(Long oldId, Long newId) {
        super.executeWithArgs("Update UserRequestAttachment set parentId = ? where parentId = ?", new Object[]{newId, oldId});
    }

    /**
     * Sets one status on every request whose requestId is in ids. A null or empty list changes
     * nothing.
     */
    public void updateRequestStatus(List<Integer> ids, String status) {
        int totalParams = 0;
        Object[] params = null;
        StringBuilder str = null;

        if (ids != null && ids.size() > 0) {
            totalParams = ids.size();
            str = new StringBuilder(totalParams * 2 - 1);
            // Slot 0 holds the status for the set placeholder, and the ids fill slots 1 to n in
            // order. For example, ids [4, 9] give {status, 4, 9} with placeholders "?,?".
            params = new Object[ids.size() + 1];
            params[0] = status;
            str.append("?");
            params[1] = ids.get(0);
            for (int i = 1; i < totalParams; i++) {
                str.append(",?");
                params[i + 1] = ids.get(i);
            }

            super.executeWithArgs(String.format("Update UserRequest set status = ? where requestId IN (%s); commit;", str.toString()),
                    params);
        }
    }

    /**
     * Percent-encodes one query value, so "&", "=", "#", "+" and "%" reach the server as typed. A
     * null value gives "null".
     */
    private static String encodeQueryValue(Object value) throws UnsupportedEncodingException {
        // URLEncoder turns a space into "+" and a literal "+" into "%2B". So replacing "+"
        // afterwards changes only spaces: "a b+c" becomes "a+b%2Bc" and then "a%20b%2Bc".
        return URLEncoder.encode(String.valueOf(value), "UTF-8").replace("+", "%20");
    }

    /**
     * Sends a new request to the server as a multipart post of its images, with nineteen query
     * fields. It returns the Code from the reply as a Long, or null when the response is null.
     * Unlike the other network calls here, exceptions are not caught. A non-JSON reply throws
     * ParseException, and a reply without Code throws when read. Every detail field is sent
     * whatever the request type.
     */
    public Long submitRequest(ServiceRequest request, String langOfCall) throws ParseException, IOException, URISyntaxException {
        Long rRet = null;
        JSONObject bdy = null;
        HttpHelper httpHelper = null;
        String response = null;
        String params = null;
        String requestName = "/UserRequestMM";
        URL url = null;



        // The homeAddr parameter takes getHomeAddress and loc takes getAddress, matching the
        // homeAddress and address columns in saveRequest. Only loc swaps null for an empty string;
        // any other null argument is sent as the text "null". Each value is percent-encoded, so
        // the query is appended as it is rather than passed to buildApiUrl, which would escape
        // the "%" again.
        params = String.format("reqType=%s&name=%s&phone=%s&email=%s&homeAddr=%s&loc=%s&desc=%s&lat=%s&lon=%s&mediaTyp=%s&wasteTyp=%s&timeToReach=%s&timeOccur=%s&dayOccur=%s&deviceTyp=%s&os=%s&appVer=%s&devMdl=%s&lang=%s&",
                encodeQueryValue(request.getRequestType()),
                encodeQueryValue(request.getContactName()),
                encodeQueryValue(request.getPhone()),
                encodeQueryValue(request.getEmail()),
                encodeQueryValue(request.getHomeAddress()),
                encodeQueryValue(request.getAddress() == null ? "" : request.getAddress()),
                encodeQueryValue(request.getDescription()),
                encodeQueryValue(request.getLatitude()),
                encodeQueryValue(request.getLongitude()),
                encodeQueryValue(request.getSurfaceType()),
                encodeQueryValue(request.getWaterWasteType()),
                encodeQueryValue(request.getWaterWasteTimeToReach()),
                encodeQueryValue(request.getWaterWasteTimeOccurs()),
                encodeQueryValue(request.getWaterWasteDaysOccur()),
                encodeQueryValue(request.getDeviceType()),
                encodeQueryValue(request.getOsVersion()),
                encodeQueryValue(request.getAppVersion()),
                encodeQueryValue(request.getDeviceModel()),
                encodeQueryValue(langOfCall));

        // The string form of the base URL from buildApiUrl gets "?" and the already-encoded query
        // appended, then becomes a new URL.
        url = new URL(AppConfig.buildApiUrl(requestName, null) + "?" + params);
        httpHelper = new HttpHelper();
        response = httpHelper.postMultipart(url, request.getImages());
        

        if (response != null) {
            bdy = (JSONObject) (new JSONParser()).parse(response);
            if (bdy != null) {
                // Code is read through toString, so either a JSON number or numeric text parses.
                rRet = Long.parseLong(bdy.get("Code").toString());
            }
        }
        return rRet;
    }

    /**
     * Asks the server for the current status of the given ids, which are sent as one raw string
     * such as "12,40". Rows whose Status text exactly equals the given status are then updated
     * locally. For example, with status "Closed" and a reply of 12 Closed and 40 Open, only 12 is
     * updated and 1 is returned. The method returns 0 when nothing matches or on any failure.
     */
    public int syncRequestStatus(String ids, String status) {
        int rRet = 0;

        ArrayList<HashMap<String, Object>> deserialized = null;
        JSONObject bdy = null;
        HashMap<String, Object> row = null;
        List<Integer> requestIds = new ArrayList<Integer>();


        StringBuilder buffer = null;
        URL url = null;
        HttpHelper httpHelper = null;
        String rsp = null;

        try {
            buffer = new StringBuilder();
            buffer.append(String.format("ids=%s", ids));

            url = AppConfig.buildApiUrl("/UserRequestStatus", buffer.toString());
            httpHelper = new HttpHelper();
            rsp = httpHelper.fetchText(url);
            

            bdy = (JSONObject) (new JSONParser()).parse(rsp);

            deserialized = (JSONArray) bdy.get("Statuses");
            for (int i = 0; i < deserialized.size(); i++) {
                row = (JSONObject) deserialized.get(i);
                // The match is exact and case-sensitive. A null entry or a missing Status throws,
                // which returns 0.
                if (row.get("Status").toString().equals(status)) {
                    requestIds.add(Integer.parseInt(row.get("Id").toString()));
                }
            }

            // The local update runs only after the whole reply has been read. So a failure while
            // reading the reply leaves every local status unchanged.
            if (requestIds.size() > 0) {
                this.updateRequestStatus(requestIds, status);
                rRet = requestIds.size();
            }

        } catch (Exception ex) {
            Log.e("UsrReq Repos synchLat ", ex.getMessage());
        }

        return rRet;
    }
}
