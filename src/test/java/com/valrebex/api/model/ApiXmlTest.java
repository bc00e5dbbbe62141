/*
 * Tests feed small XML strings through XmlSupport.parse into the models' readXml and check the
 * parsed fields. They convert units and codes: page number to index, seconds to milliseconds, a
 * licence code to License, and flags to booleans. A Sample model checks that copyFrom carries
 * fields of several simple types. Further tests check StringUtils' and XmlSupport's handling of
 * character references, removal of child elements, a channel's derived thumbnail addresses, and
 * the failure on an unknown licence code.
 */
package com.valrebex.api.model;

import static org.junit.Assert.*;

import com.valrebex.api.support.StringUtils;
import com.valrebex.api.support.XmlData;
import com.valrebex.api.support.XmlSupport;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.w3c.dom.Element;

/** The API layer reads the service's XML into its models. */
public class ApiXmlTest {

    private static final String VIDEOS = "<videos page=\"2\" perpage=\"2\" on_this_page=\"2\" total=\"5\">"
            + "<video id=\"101\" is_like=\"1\" license=\"by-nc\"><title>First</title><duration>125</duration>"
            + "<upload_date>2012-03-01 14:22:10</upload_date>"
            + "<thumbnails><thumbnail width=\"100\" height=\"75\">http://h/t/101_100.jpg</thumbnail>"
            + "<thumbnail width=\"640\" height=\"360\">http://h/t/101_640.jpg</thumbnail></thumbnails></video>"
            + "<video id=\"102\" is_like=\"0\"><title>Second</title><duration>60</duration></video></videos>";

    @Test
    public void pagedVideosReadPagingItemsAndFlags() {
        PagedVideoData page = new PagedVideoData();
        page.readXml(XmlSupport.parse(VIDEOS.getBytes()));

        // The page attribute "2" becomes a zero-based index of 1.
        assertEquals(1, page.pageIndex);
        assertEquals(2, page.perpage);
        assertEquals(5, page.total);
        assertEquals(2, page.pageItems.size());
        VideoData first = page.pageItems.get(0);
        assertEquals("First", first.title);
        // The duration of 125 seconds is held as 125 000 milliseconds.
        assertEquals(125000, first.duration);
        // is_like="1" reads as true and is_like="0" as false.
        assertTrue(first.is_like);
        assertFalse(page.pageItems.get(1).is_like);
        assertEquals(License.ATTRIBUTION_NON_COMMERCIAL, first.license);
        assertNotNull(first.upload_date);
        // For a 500×300 target, the 640×360 thumbnail is the expected best choice over the 100×75
        // one.
        assertEquals("http://h/t/101_640.jpg", ImageData.getBestImage(500, 300, first.thumbnails).url);

        PagedVideoData empty = new PagedVideoData();
        empty.readXml(XmlSupport.parse("<videos total=\"0\"/>".getBytes()));
        // A page with total 0 and no perpage attribute must give an empty list. The fetcher always
        // returns that same empty page.
        assertEquals("no items, and so no perpage", List.of(), PagedData.getAllPagedItems(index -> empty));
    }

    /** A model with fields of each simple type that is written as an attribute, a date and a collection. */
    public static class Sample extends VimeoData {
        public Integer count;
        public short small;
        public char letter;
        public File file;
        public URL link;
        public Date when;
        public List<String> names = new ArrayList<>();
    }

    @Test
    public void aModelsFieldsComeBackFromItsXml() throws Exception {
        Sample sample = new Sample();
        sample.count = 7;
        sample.small = 3;
        sample.letter = 'x';
        sample.file = new File("/videos/a.mp4");
        sample.link = new URL("http://h/v/1");
        // The zone "EST" is part of the parsed text, so the instant is fixed independently of the
        // default time zone.
        sample.when = XmlData.FULL_DATE_FORMAT.parse("2012-03-01 14:22:10 EST");
        Sample copy = new Sample();
        // copyFrom is expected to carry every field over, including the ones that are not strings.
        copy.copyFrom(sample);

        assertEquals(Integer.valueOf(7), copy.count);
        assertEquals(3, copy.small);
        assertEquals('x', copy.letter);
        assertEquals(sample.file, copy.file);
        assertEquals(sample.link, copy.link);
        // The copied date must be the same instant, not moved by a time zone conversion.
        assertEquals("an afternoon stays an afternoon", sample.when, copy.when);
        // An empty collection still comes back as a non-null list.
        assertNotNull(copy.names);
    }

    @Test
    public void textAndItsCharacterReferencesRoundTrip() {
        // Hex (&#x41;) and decimal (&#66;) references and the &lt; entity are all decoded. A code
        // point above 0xFFFF, 0x1F600, becomes a surrogate pair, and a bare ";" stays as it is.
        assertEquals("A<B;\uD83D\uDE00", StringUtils.xml2text("&#x41;&lt;&#66;;&#x1f600;"));
        // text2xml keeps ASCII as it is and writes a supplementary character as a single hex
        // reference, not one per surrogate.
        assertEquals("a &#x1f600; b", StringUtils.text2xml("a \uD83D\uDE00 b"));
        // encodeNonAsciiChars writes decimal references: 0xE9 gives 233, and the surrogate pair
        // gives its code point 128512.
        assertEquals("&#233;&#128512;", XmlSupport.encodeNonAsciiChars("\u00E9\uD83D\uDE00"));

        Element root = XmlSupport.parse("<a><b/><c><b/></c><b/></a>".getBytes()).getDocumentElement();
        XmlSupport.removeAllChildrenFrom(root, "b");
        // The root had b, c and b as direct children. Only c remains after removal, so the count
        // is 1.
        assertEquals(1, XmlSupport.childElementsOf(root).size());
    }

    @Test
    public void channelDerivesLargerThumbnailsFromTheSmallOne() {
        ChannelData channel = new ChannelData();
        channel.readXml(XmlSupport.parse(("<channel id=\"927\"><title>Staff Picks</title>"
                + "<thumbnail_url_small>http://h/c/927_100.jpg</thumbnail_url_small></channel>").getBytes()));

        // The channel XML has only the small thumbnail, with a _100 suffix.
        assertEquals("Staff Picks", channel.getDisplayTitle());
        assertEquals("http://h/c/927_100.jpg", channel.getThumbnailUrl(100, 75));
        // Larger sizes are expected under the same address with the suffix changed, _295 for
        // 295×166 and _640 for 640×360.
        assertEquals("http://h/c/927_295.jpg", channel.getThumbnailUrl(295, 166));
        assertEquals("http://h/c/927_640.jpg", channel.getThumbnailUrl(640, 360));
    }

    /**
     * The test passes only if reading the licence code "cc0" throws an AssertionError.
     */
    @Test(expected = AssertionError.class)
    public void anUnknownLicenceCodeFailsTheVideo() {
        new VideoData().readXml(XmlSupport.parse("<video id=\"1\" license=\"cc0\"/>".getBytes()));
    }
}
