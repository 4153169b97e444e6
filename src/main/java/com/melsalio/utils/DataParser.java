/*
 * Turns XML from input streams into entity objects using Android's XmlPullParser. parseXml picks a
 * private parser by the requested class and catches any exception, returning null in that case.
 * Every parser walks the events in one loop and keeps the last start-tag name in a local, so the
 * following non-blank text goes to the matching setter. The device parser also writes each record
 * into the shared static ActivityDrawDwg.odaDeviceList. The font-list reader falls back from a
 * file on external storage to a bundled asset.
 */
package com.melsalio.utils;

import android.content.Context;
import android.os.Environment;
import android.util.Xml;

import com.melsalio.MainApp;
import com.melsalio.activitys.ActivityDrawDwg;
import com.melsalio.activitys.BroadcastActivity;
import com.melsalio.data.EverydayDrawEntity;
import com.melsalio.data.FontListEntity;
import com.melsalio.data.OdaDevicePro;
import com.melsalio.data.PostConnectEntity;
import com.melsalio.data.PostFileListEntity;
import com.melsalio.data.PostSendFileEntity;
import com.melsalio.data.UpdateCheckEntity;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class DataParser {
    /**
     * Compares the exact Class object, so a subclass or any unlisted type yields null. The
     * unchecked cast holds because each branch returns an instance of the class it tested.
     */
    @SuppressWarnings("unchecked")
    public static <Type> Type parseXml( InputStream inputStream, Class<Type> type ) {
        Type entity = null;
        try {
            if (type.equals(UpdateCheckEntity.class)) {
                entity = (Type)parseUpdateInfo(inputStream);
            } else if (type.equals(EverydayDrawEntity.class)) {
                entity = (Type) parseEverydayDrawInfo(inputStream);
            } else if (type.equals(FontListEntity.class)) {
                entity = (Type) parseFontListInfo(inputStream);
            } else if (type.equals(PostConnectEntity.class)) {
                entity = (Type) parsePostConnectInfo(inputStream);
            } else if (type.equals(PostFileListEntity.class)) {
                entity = (Type) parsePostFileListInfo(inputStream);
            } else if (type.equals(PostSendFileEntity.class)) {
                entity = (Type) parsePostSendInfo(inputStream);
            } else if (type.equals(OdaDevicePro.class)) {
                entity = (Type) parseOdaDeviceProInfo(inputStream);

            }
        } catch (Exception e) {
            // Any exception from a parser is printed and leaves entity null. Side effects already
            // made, such as records added to the device list, remain.
            e.printStackTrace();
        }

        return entity;
    }

    /**
     * Builds device records from one of two XML layouts, chosen by the static flag
     * OdaDevicePro.dwgNetDeviceList. Each finished record is appended to
     * ActivityDrawDwg.odaDeviceList, which this method never clears, and the last record is also
     * returned.
     */
    private static OdaDevicePro parseOdaDeviceProInfo(InputStream inputStream) throws Exception {
        String name = "";
        String text = "";
        // Level 1 starts at "2" and is overwritten by the root attribute in the net layout or by a
        // CategoryElcEquipLv1 element in the local layout. Deeper levels start empty.
        String CategoryElcEquipLv1 = "2";
        String CategoryElcEqLv2 = "";
        String CategoryElcEqLv3 = "";
        String CategoryElcEqLv4 = "";
        String CategoryElcEqLv5 = "";
        // The record being filled; it reaches the list only when the next record starts or after
        // the loop.
        OdaDevicePro OP = null;
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(inputStream, "utf-8");
        int type = parser.getEventType();

        // Net layout: a root element whose first attribute is a status, then one r element per
        // product, each with text children.
        if (OdaDevicePro.dwgNetDeviceList) {
            String ret = "2";
            String proseries = "EF";
            int itemplistnum = 0;
            // Maps the selected device list to a series tag: 1 gives EF, 2 gives PUMP, 3 gives
            // HVAC, and any other value keeps EF.
            switch(ActivityDrawDwg.iDwgLinkDeviceList) {
                case 1:proseries = "EF"; break;
                case 2:proseries = "PUMP"; break;
                case 3:proseries = "HVAC"; break;
            }
            // With itemplistnum at 0 the count test always holds, so only END_DOCUMENT ends this
            // loop.
            while (XmlPullParser.END_DOCUMENT != type && (!ret.equals("0") || itemplistnum < 99)) {
                switch (type) {
                    case XmlPullParser.START_TAG:
                        name = parser.getName();
                        if (name.equals("root")) {
                            name = parser.getName();
                            name = parser.getAttributeName(0);
                            // The root's first attribute value serves both as the level-1 category
                            // and as the status passed to every later record. Levels 2 to 5 are
                            // reset to empty.
                            CategoryElcEquipLv1 = parser.getAttributeValue(0);
                            ret = parser.getAttributeValue(0);
                            CategoryElcEqLv2 = "";
                            CategoryElcEqLv3 = "";
                            CategoryElcEqLv4 = "";
                            CategoryElcEqLv5 = "";
                        }else if (name.equals("r")) {
                            // The r element's first attribute value, whatever its name, becomes
                            // the record's second constructor argument. name now holds that
                            // attribute name, so only a later child start tag routes text to a
                            // field.
                            name = parser.getAttributeName(0);
                            parser.getAttributeValue(0);
                            String retR = parser.getAttributeValue(0);
                            // add odaList
                            if (null != OP) {
                                ActivityDrawDwg.odaDeviceList.add(OP);
                            }
                            OP = new OdaDevicePro(ret, retR, proseries);
                            OP.setCategoryElcEquipLv1(CategoryElcEquipLv1);
                            OP.setCategoryElcEqLv2(CategoryElcEqLv2);
                            OP.setCategoryElcEqLv3(CategoryElcEqLv3);
                            OP.setCategoryElcEqLv4(CategoryElcEqLv4);
                            OP.setCategoryElcEqLv5(CategoryElcEqLv5);
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        break;
                    case XmlPullParser.TEXT:
                        // Whitespace between tags trims to empty and is skipped. END_TAG does not
                        // clear name, so text is matched against the most recent start tag.
                        text = parser.getText().trim();
                        if (text.length() == 0) {
                            break;
                        }
                        // Each field tag must come after an r element, because its text is written
                        // into the current OP.
                        if (name.equals("goods_url")) {
                            OP.setproGoods_url(text);
                        } else if (name.equals("goods_thumb")) {
                            OP.setGoods_thumb(text);
                        } else if (name.equals("goods_name")) {
                            OP.setproName(text);
                        } else if (name.equals("goods_version")) {
                            OP.setproModel(text);
                        } else if (name.equals("shop_price")) {
                            OP.setproPrice(text);
                        } else if (name.equals("suppliers_name")) {
                            OP.setproMan(text);
                        } else if (name.equals("suppliers_phone")) {
                            OP.setproPhone(text);
                        } else if (name.equals("goods_desc")) {
                            OP.setproParameters(text);
                        } else if (name.equals("goods_img")) {
                            OP.setgoods_img( text );
                        } else if (name.equals("original_img")) {
                            OP.setoriginal_img( text );
                        } else if (name.equals("brand_name")) {
                            OP.setbrand_name( text );
                        }  else if (name.equals("cat_id")) {
                            OP.setcat_id(text);
                        } else if (name.equals("cat_name")) {
                            OP.setcat_name(text);
                        }
                        break;
                }
                type = parser.next();
            }
            // With no r element the method returns null whether or not the status was "0".
            // Otherwise the last record is added here, since no following r flushed it.
            if ((null == OP) && CategoryElcEquipLv1.equals("0")) {
                return OP;
            }
            if (null != OP) {
                ActivityDrawDwg.odaDeviceList.add(OP);
            }
        } else {
            // Local layout: nested category elements carry their value in the first attribute, and
            // each product begins with a Size value of 0.
            while (XmlPullParser.END_DOCUMENT != type) {
                switch (type) {
                    case XmlPullParser.START_TAG:
                        name = parser.getName();
                        // name is replaced by the attribute name, so the level checks below and
                        // any following text are compared against that name.
                        if (name.equals("CategoryElcEquipLv1")) {
                            name = parser.getName();
                            name = parser.getAttributeName(0);
                            CategoryElcEquipLv1 = parser.getAttributeValue(0);
                            // Setting a level clears every deeper level. For example, level-1 X
                            // followed by a level-2 value Y gives the path X, Y, "", "", "". Level
                            // 5 is never set in this layout and stays empty.
                            CategoryElcEqLv2 = "";
                            CategoryElcEqLv3 = "";
                            CategoryElcEqLv4 = "";
                            CategoryElcEqLv5 = "";
                        }
                        if (name.equals("CategoryElcEqLv2")) {
                            name = parser.getName();
                            name = parser.getAttributeName(0);
                            CategoryElcEqLv2 = parser.getAttributeValue(0);
                            CategoryElcEqLv3 = "";
                            CategoryElcEqLv4 = "";
                            CategoryElcEqLv5 = "";
                        }
                        if (name.equals("CategoryElcEqLv3")) {
                            name = parser.getName();
                            name = parser.getAttributeName(0);
                            CategoryElcEqLv3 = parser.getAttributeValue(0);
                            CategoryElcEqLv4 = "";
                            CategoryElcEqLv5 = "";
                        }
                        if (name.equals("CategoryElcEqLv4")) {
                            name = parser.getName();
                            name = parser.getAttributeName(0);
                            CategoryElcEqLv4 = parser.getAttributeValue(0);
                            CategoryElcEqLv5 = "";
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        break;
                    case XmlPullParser.TEXT:
                        text = parser.getText().trim();
                        if (text.length() == 0) {
                            break;
                        }
                        // A Size of 0 closes the previous record and opens a new one stamped with
                        // the current category path. A negative Size ends handling of this text. A
                        // positive Size falls through to the checks below, where no field name
                        // matches "Size".
                        if (name.equals("Size")) {
                            Integer valSize = new Integer(text);
                            if (valSize == 0) {
                                if (null != OP) {
                                    ActivityDrawDwg.odaDeviceList.add(OP);
                                }
                                OP = new OdaDevicePro();
                                OP.setCategoryElcEquipLv1(CategoryElcEquipLv1);
                                OP.setCategoryElcEqLv2(CategoryElcEqLv2);
                                OP.setCategoryElcEqLv3(CategoryElcEqLv3);
                                OP.setCategoryElcEqLv4(CategoryElcEqLv4);
                                OP.setCategoryElcEqLv5(CategoryElcEqLv5);
                            } else if (valSize <= (-1))
                                break;
                        }
                        // Field tags fill the current record, so one must follow a Size of 0.
                        if (name.equals("goodsName")) {
                            OP.setproName(text);
                        }
                        if (name.equals("goodsModel")) {
                            OP.setproModel(text);
                        }
                        if (name.equals("goodsPrice")) {
                            OP.setproPrice(text);
                        }
                        if (name.equals("goodsProducer")) {
                            OP.setproMan(text);
                        }
                        if (name.equals("goodsTel")) {
                            OP.setproPhone(text);
                        }
                        if (name.equals("goodsRemarks")) {
                            OP.setproParameters(text);
                        }
                        break;
                }
                type = parser.next();
            }
            // Adds the final record, which no later Size 0 flushed.
            if (null != OP) {
                ActivityDrawDwg.odaDeviceList.add(OP);
            }
        }
        return OP;
    }
    /**
     * Collects update details by tag name from elements at any depth. The entity is created at the
     * first non-blank text, so a document without text returns null, and a repeated tag keeps its
     * last value.
     */
    private static UpdateCheckEntity parseUpdateInfo( InputStream inputStream )
            throws XmlPullParserException, IOException {
        String name = "";
        UpdateCheckEntity updateEntity = null;

        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(inputStream, "utf-8");
        int type = parser.getEventType();

        while ( XmlPullParser.END_DOCUMENT != type ) {
            switch ( type ) {
                case XmlPullParser.START_TAG:
                    name = parser.getName();
                    break;
                case XmlPullParser.TEXT:
                    // Trims first, then turns each backslash-n character pair into a real line
                    // break; for example, Fix A, backslash, n, Fix B becomes two lines.
                    String value = parser.getText().trim().replace("\\n", "\n");
                    if ( value.length() == 0 ) {
                        break;
                    }
                    if ( null == updateEntity ) {
                        updateEntity = new UpdateCheckEntity();
                    }
                    // result and ver_code go through MainApp.String2Int with 0 as the second
                    // argument; unknown tags are ignored.
                    if ( name.equals("result") ) {
                        updateEntity.setResult(MainApp.String2Int(value, 0));
                    } else if ( name.equals("file_url") )  {
                        updateEntity.setUpdateUrl(value);
                    } else if ( name.equals("desc") )  {
                        updateEntity.setDesc(value);
                    } else if ( name.equals("ver_code") ) {
                        updateEntity.setVersionCode(MainApp.String2Int(value, 0));
                    } else if ( name.equals("ver_name") ) {
                        updateEntity.setVersionName(value);
                    }else if (name.equals("images")) {
                        updateEntity.setImages(value);
                    }
                    break;
            }
            type = parser.next();
        }

        return updateEntity;
    }

    /**
     * Reads one file entry: the text of file_name, code and file_size goes to name, code and size,
     * all kept as strings. Returns null if no element carries text.
     */
    private static EverydayDrawEntity parseEverydayDrawInfo( InputStream inputStream )
            throws XmlPullParserException, IOException {
        String name = "";
        EverydayDrawEntity everydayDrawEntity = null;

        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(inputStream, "utf-8");
        int type = parser.getEventType();

        while ( XmlPullParser.END_DOCUMENT != type ) {
            switch ( type ) {
                case XmlPullParser.START_TAG:
                    name = parser.getName();
                    break;
                case XmlPullParser.TEXT:
                    String value = parser.getText().trim();
                    if ( value.length() == 0 ) {
                        break;
                    }
                    if ( null == everydayDrawEntity ) {
                        everydayDrawEntity = new EverydayDrawEntity();
                    }
                    if ( name.equals("file_name") ) {
                        everydayDrawEntity.setName(value);
                    } else if ( name.equals("code") )  {
                        everydayDrawEntity.setCode(value);
                    } else if ( name.equals("file_size") )  {
                        everydayDrawEntity.setSize(value);
                    }
                    break;
            }
            type = parser.next();
        }
        return everydayDrawEntity;
    }

    private static FontListEntity parseFontListInfo(InputStream inputStream ) throws Exception {
        String name = "";
        FontListEntity entity = null;

        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(inputStream, "utf-8");
        int type = parser.getEventType();

        while ( XmlPullParser.END_DOCUMENT != type ) {
            switch ( type ) {
                case XmlPullParser.START_TAG:
                    name = parser.getName();
                    break;
                case XmlPullParser.TEXT:
                    String value = parser.getText().trim();
                    if ( value.length() == 0 ) {
                        break;
                    }
                    if ( null == entity ) {
                        entity = new FontListEntity();
                    }
                    if ( name.equals("new_version") ) {
                        entity.setmVersion(value);
                    } else if ( name.equals("font_url") ) {
                        entity.setmUrl(value);
                    }
                    break;
            }
            type = parser.next();
        }

        return entity;
    }

    /**
     * Same walk as parseEverydayDrawInfo, but maps the images, url and msg elements onto the name,
     * code and size fields of the same entity type.
     */
    private static EverydayDrawEntity parseEverydayDrawAdInfo(InputStream inputStream )
            throws XmlPullParserException, IOException {
        String name = "";
        EverydayDrawEntity everydayDrawEntity = null;

        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(inputStream, "utf-8");
        int type = parser.getEventType();

        while ( XmlPullParser.END_DOCUMENT != type ) {
            switch ( type ) {
                case XmlPullParser.START_TAG:
                    name = parser.getName();
                    break;
                case XmlPullParser.TEXT:
                    String value = parser.getText().trim();
                    if ( value.length() == 0 ) {
                        break;
                    }
                    if ( null == everydayDrawEntity ) {
                        everydayDrawEntity = new EverydayDrawEntity();
                    }
                    if ( name.equals("images") ) {
                        everydayDrawEntity.setName(value);
                    } else if ( name.equals("url") )  {
                        everydayDrawEntity.setCode(value);
                    } else if ( name.equals("msg") )  {
                        everydayDrawEntity.setSize(value);
                    }
                    break;
            }
            type = parser.next();
        }

        return everydayDrawEntity;
    }

    /**
     * Appends two strings per font element, src then dst, using an empty string for a missing
     * attribute, so the list stays paired: index 2k is a source and 2k+1 its target. For example,
     * a font element with only src a.ttf adds "a.ttf" then "". Text content is read but not
     * stored.
     */
    private static void parseFontFileList(InputStream inputStream, List<String> fontList)
            throws XmlPullParserException, IOException {
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(inputStream, "utf-8");
        int type = parser.getEventType();

        while ( XmlPullParser.END_DOCUMENT != type ) {
            switch ( type ) {
                case XmlPullParser.START_TAG:
                    String name = parser.getName();
                    if (name.equals("font")) {
                        String fontName = parser.getAttributeValue(null, "src");
                        if (fontName == null) {
                            fontList.add("");
                        } else {
                            fontList.add(fontName);
                        }

                        fontName = parser.getAttributeValue(null, "dst");
                        if (fontName == null) {
                            fontList.add("");
                        } else {
                            fontList.add(fontName);
                        }
                    }
                    break;
                case XmlPullParser.TEXT:
                    String value = parser.getText().trim();
                    if ( value.length() == 0 ) {
                        break;
                    }
                    break;
            }
            type = parser.next();
        }
    }

    /**
     * Closes quietly. Any exception is swallowed, including the NullPointerException a null stream
     * raises, so callers may pass a stream that was never opened.
     */
    public static void closeInputStream( InputStream inputStream ) {
        try {
            inputStream.close();
        } catch ( Exception e ) {

        }
    }

    /**
     * Reads the font mapping for a code version; for example, version 3 reads
     * MiniCAD/font/.font3.xml under external storage. If opening or parsing fails, the bundled
     * asset font.xml is parsed instead. A failure there is ignored, so the list may be partial or
     * empty but is never null.
     */
    public static List<String> parseFontFileList( String codeVersion, Context context ) {
        boolean isSuccess = true;
        List<String> fontList = new ArrayList<String>();
        InputStream inputStream = null;
        StringBuilder stringBuilder = new StringBuilder();
        try {
            stringBuilder.append(Environment.getExternalStorageDirectory().getPath()).append("/MiniCAD/font/");
            stringBuilder.append(".font").append(codeVersion).append(".xml");

            inputStream = new FileInputStream(stringBuilder.toString());
            parseFontFileList(inputStream, fontList);
        } catch ( Exception e ) {
            isSuccess = false;
        }
        closeInputStream(inputStream);

        if ( !isSuccess ) {
            try {
                // Drops pairs read before the failure so entries from the two sources are not
                // mixed.
                fontList.clear();
                inputStream = context.getAssets().open("font.xml");
                parseFontFileList(inputStream, fontList);
            } catch ( Exception e ) { }
            closeInputStream(inputStream);
        }

        return fontList;
    }

    /**
     * Takes the status from the root's first attribute when that attribute is named ret and is
     * non-empty, or from the text of a ret element; whichever comes later wins. Returns null if
     * neither appears.
     */
    private static PostConnectEntity parsePostConnectInfo(InputStream inputStream ) throws Exception {
        String name = "";
        PostConnectEntity entity = null;

        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(inputStream, "utf-8");
        int type = parser.getEventType();

        while ( XmlPullParser.END_DOCUMENT != type ) {
            switch ( type ) {
                case XmlPullParser.START_TAG:
                    name = parser.getName();
                    if (name.equals("root") && parser.getAttributeCount() > 0) {
                        // When the attribute is ret, name stays ret, so non-blank text directly
                        // inside root is also stored as the status.
                        name = parser.getAttributeName(0);
                        if (name.equals("ret")) {
                            String value = parser.getAttributeValue(0);
                            if (value.length() != 0) {
                                if (entity == null) entity = new PostConnectEntity();
                                entity.setmRet(value);
                            }
                        }
                    }
                    break;
                case XmlPullParser.TEXT:
                    String value = parser.getText().trim();
                    if ( value.length() == 0 ) {
                        break;
                    }
                    if ( null == entity ) {
                        entity = new PostConnectEntity();
                    }
                    if ( name.equals("ret") ) {
                        entity.setmRet(value);
                    }
                    break;
            }
            type = parser.next();
        }

        return entity;
    }

    /**
     * Always returns an entity whose ret starts at "0" and is replaced by a non-empty ret
     * attribute on root. Each r element supplies a file name through a first attribute named i.
     * Its ctime text sets the time and its sz text adds the item, so within a record sz must come
     * after i and ctime.
     */
    private static PostFileListEntity parsePostFileListInfo(InputStream inputStream ) throws Exception {
        String name = "";
        PostFileListEntity entity = null;

        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(inputStream, "utf-8");
        int type = parser.getEventType();
        boolean bFindRet = false;
        String text = "";
        String filename = null;
        String filetime = null;
        // bFindRet is false here, so the entity exists before the loop and ret defaults to "0".
        if (!bFindRet) {
            entity = new PostFileListEntity();
            entity.setmRet("0");
        }
        while ( XmlPullParser.END_DOCUMENT != type ) {
            switch ( type ) {
                case XmlPullParser.START_TAG:
                    name = parser.getName();
                    if (name.equals("root") && parser.getAttributeCount() > 0) {
                        name = parser.getAttributeName(0);
                        if (name.equals("ret")) {
                            text = parser.getAttributeValue(0);
                            if (text.length() != 0) {
                                entity.setmRet(text);
                            }
                        }
                    } else if (name.equals("r")) {
                        // filename and filetime persist between r elements, so a record lacking i
                        // or ctime reuses the previous record's value.
                        name = parser.getAttributeName(0);
                        if(name.equals("i")) {
                            filename = parser.getAttributeValue(0);
                            if (text.length() == 0) {
                            }
                        } else if (name.equals("sz")) {
                            parser.getAttributeValue(0);
                        }
                    }
                    break;
                case XmlPullParser.TEXT:
                    String value = parser.getText().trim();
                    if ( value.length() == 0 ) {
                        break;
                    }
                    if (name.equals("ctime")) {
                        filetime = value;
                    } else if (name.equals("sz")) {
                        // The ctime string goes through BroadcastActivity.stringToDate and
                        // getTime(), and the size through Long.parseLong. A non-numeric size
                        // throws, and parseXml then returns null.
                        entity.addFileItemMsg(filename, BroadcastActivity.stringToDate(filetime).getTime(), Long.parseLong(value));
                    }
                    break;
            }
            type = parser.next();
        }

        return entity;
    }

    /**
     * Same status rules as parsePostConnectInfo, producing a PostSendFileEntity: the root ret
     * attribute or the ret element text, the later one winning, and null if neither appears.
     */
    private static PostSendFileEntity parsePostSendInfo(InputStream inputStream ) throws Exception {
        String name = "";
        PostSendFileEntity entity = null;

        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(inputStream, "utf-8");
        int type = parser.getEventType();

        while ( XmlPullParser.END_DOCUMENT != type ) {
            switch ( type ) {
                case XmlPullParser.START_TAG:
                    name = parser.getName();
                    if (name.equals("root") && parser.getAttributeCount() > 0) {
                        name = parser.getAttributeName(0);
                        if (name.equals("ret")) {
                            String value = parser.getAttributeValue(0);
                            if (value.length() != 0) {
                                if (entity == null) entity = new PostSendFileEntity();
                                entity.setmRet(value);
                            }
                        }
                    }
                    break;
                case XmlPullParser.TEXT:
                    String value = parser.getText().trim();
                    if ( value.length() == 0 ) {
                        break;
                    }
                    if ( null == entity ) {
                        entity = new PostSendFileEntity();
                    }
                    if ( name.equals("ret") ) {
                        entity.setmRet(value);
                    }
                    break;
            }
            type = parser.next();
        }

        return entity;
    }
}
