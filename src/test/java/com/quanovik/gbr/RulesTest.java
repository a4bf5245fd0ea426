/*
 * Checks shared rules without screens: version comparison, server address formatting, tag
 * extraction with ParserHTML, DescriptionAlert parsing, car sorting, and server time handling in
 * Alert, HistoryAlert and LibTime. serverTimes changes the default time zone, and restoreZone sets
 * back the zone captured when the test object was made.
 */
package com.quanovik.gbr;

import static org.junit.Assert.*;

import com.quanovik.gbr.entity.Alert;
import com.quanovik.gbr.entity.Car;
import com.quanovik.gbr.entity.DescriptionAlert;
import com.quanovik.gbr.entity.HistoryAlert;
import com.quanovik.gbr.http.ParserHTML;
import com.quanovik.gbr.http.Properti;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.TimeZone;

/** Shared rules: versions, the server address, HTML parsing, descriptions, server times. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    /**
     * Versions have the form major.minor.patch followed by a build number in parentheses.
     */
    static final String MIN = "0.4.3 (10)";
    /**
     * Ten name: value pairs separated by ';' in the first paragraph, then a second paragraph with
     * a bold extra text.
     */
    static final String DESC = "<p>Подъезд: 2;Этаж: 5;Комнат: 3;Окон: 4;Фасад: 2;Торец: 1;Тыл: 1;Балкон: есть;"
            + "Тип дома: панельный;Код подъезда: 1234</p><p>Дополнительно: <strong>злая собака</strong></p>";

    /**
     * Read when the test object is made, before serverTimes changes the default.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    @Test
    public void versionMinimumAllowable() {
        // Equal versions count as allowable.
        assertTrue(Lib.versionMinimumAllowable(MIN, MIN));
        // "0.10.0 (1)" must beat "0.4.3 (10)", so parts compare as numbers, not as text. The build
        // number decides only when the three parts are equal.
        String[] higher = {"1.0.0 (1)", "0.10.0 (1)", "0.4.4 (1)", "0.4.3 (11)"};
        for (String v : higher)
            assertTrue(v, Lib.versionMinimumAllowable(v, MIN) && !Lib.versionMinimumAllowable(MIN, v));
        // Lower parts, null, empty, a missing or non-numeric build, or a leading space are all
        // refused.
        for (String v : new String[] {"0.3.9 (99)", "0.4.2 (99)", "0.4.3 (9)", null, "", "0.4.3", "0.4.3 (x)", " 1.0.0 (1)"})
            assertFalse(v, Lib.versionMinimumAllowable(v, MIN));
    }

    @Test
    public void fullHostFormatted() {
        // A host of "-" comes back unchanged, whatever the scheme and port.
        assertEquals("-", Lib.getFullHostFormatted(true, 8080, "-"));
        assertEquals("http://gbr.ru/", Lib.getFullHostFormatted(false, 80, "gbr.ru"));
        // A host already ending in '/' gets no second slash before the port.
        assertEquals("http://gbr.ru:8080/", Lib.getFullHostFormatted(false, 8080, "gbr.ru/"));
        // only 80 is left out, for both schemes
        assertEquals("https://gbr.ru/", Lib.getFullHostFormatted(true, 80, "gbr.ru"));
        assertEquals("https://gbr.ru:443/", Lib.getFullHostFormatted(true, 443, "gbr.ru"));
        // A path after the host is kept after the port.
        assertEquals("https://10.0.0.1:8443/mpo/web/", Lib.getFullHostFormatted(true, 8443, "10.0.0.1/mpo/web/"));
    }

    @Test
    public void parserHtml() {
        String mobile = "<right>1</right><version>1.0.0 (1)</version><kernels><kernel id=\"7\">Центральный</kernel>"
                + "<kernel id=\"8\">Северный</kernel></kernels>";
        assertEquals("1.0.0 (1)", ParserHTML.getValue(false, mobile, "version", "", ""));
        // A tag that never occurs gives null.
        assertNull(ParserHTML.getValue(false, mobile, "auth", "", ""));
        String list = ParserHTML.getValue(false, mobile, "kernels", "", "");
        // a fresh search starts over, a continued one goes on from the last tag found, after a miss from the start
        assertEquals("Центральный", ParserHTML.getValue(false, list, "kernel", "", ""));
        assertEquals("Северный", ParserHTML.getValue(true, list, "kernel", "", ""));
        assertNull(ParserHTML.getValue(true, list, "kernel", "", ""));
        assertEquals("Центральный", ParserHTML.getValue(true, list, "kernel", "", ""));
        // getValues collects every occurrence, two kernels here.
        assertEquals(2, ParserHTML.getValues(list, "kernel", null, null).size());

        StringBuilder kernels = new StringBuilder();
        // Each Properti pairs the tag's id attribute as key with the tag's text as value.
        for (Properti p : ParserHTML.getValuesProperties(list, "kernel", "id"))
            kernels.append(p.getKey()).append(' ').append(p.getValue()).append(';');
        assertEquals("7 Центральный;8 Северный;", kernels.toString());
        // Empty input yields an empty list.
        assertTrue(ParserHTML.getValuesProperties("", "kernel", "id").isEmpty());
        // a tag without the attribute has no key
        kernels.setLength(0);
        for (Properti p : ParserHTML.getValuesProperties("<kernel>А</kernel><kernel id=\"8\">Б</kernel>", "kernel", "id"))
            kernels.append(p.getKey()).append(' ').append(p.getValue()).append(';');
        assertEquals("null А;8 Б;", kernels.toString());
    }

    @Test
    public void carsWithoutCallSignSortFirst() {
        ArrayList<Car> cars = new ArrayList<>(Arrays.asList(new Car(1, "Б-2", "1"), new Car(2, null, "2"), new Car(3, "А-1", "3")));
        // The outcome does not depend on input order: a car without a call sign comes first, then
        // call signs in order.
        Lib.sort(cars);
        assertEquals("[null, А-1, Б-2]", cars.toString());
        Collections.reverse(cars);
        Lib.sort(cars);
        assertEquals("[null, А-1, Б-2]", cars.toString());
    }

    @Test
    public void descriptionAlert() {
        // setDescriptionAlert returns the same object, so the call chains.
        DescriptionAlert d = new DescriptionAlert().setDescriptionAlert(DESC);
        assertEquals("2|5|3|4|2|1|1|есть|панельный|1234|злая собака", String.join("|", d.getPorch(), d.getLevel(),
                d.getRooms(), d.getWindows(), d.getFronts(), d.getFace(), d.getRear(), d.getBalcony(),
                d.getTypeBuild(), d.getCodePorch(), d.getAdditionally()));
        // getDescriptionAll keeps the raw input, and the route is "-" for this input.
        assertEquals(DESC + "-", d.getDescriptionAll() + d.getRoute());

        DescriptionAlert none = new DescriptionAlert().setDescriptionAlert("-");
        // An input of "-" leaves the fields and the full description as "-".
        assertEquals("-|-|-", none.getPorch() + "|" + none.getAdditionally() + "|" + none.getDescriptionAll());
        // fewer than ten pairs or no route paragraph: the caller gets the exception
        assertThrows(RuntimeException.class, () -> d.setDescriptionAlert("<p>Подъезд: 2</p><p>Дом: 1</p>"));
        assertThrows(RuntimeException.class, () -> d.setDescriptionAlert(DESC.substring(0, DESC.indexOf("</p>") + 4)));
    }

    @Test
    public void serverTimes() throws Exception {
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
        // Berlin's raw offset is one hour, so 3600 s are taken off, and the summer hour is not.
        assertEquals(1720000000L - 3600, LibTime.getTimeOfGrindvich(1720000000L)); // summer: raw offset only
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Moscow"));
        Alert a = new Alert(new JSONObject("{\"id\":5,\"custnum\":12,\"addr\":\" ул. Ленина \",\"accept\":0,\"date\":1700000000}"));
        // Moscow is three hours ahead, so the server's seconds lose 10800 before becoming
        // milliseconds.
        assertEquals((1700000000L - 10800) * 1000, a.getDate().getTime());
        // server history is in local seconds, the client's own "Отбой" already in milliseconds
        assertEquals((1700000000L - 10800) * 1000, new HistoryAlert(1700000000L, HistoryAlert.TYPE_HISTORY_ARRIVAL_GZ, "").getDate().getTime());
        assertEquals(1700000000123L, new HistoryAlert(1700000000123L, HistoryAlert.TYPE_HISTORY_CANCEL_GZ, "").getDate().getTime());

        SimpleDateFormat f = new SimpleDateFormat("dd.MM.yyyy HH:mm");
        // Across a month end, dates one calendar day apart count as yesterday.
        assertEquals(LibTime.TYPE_DAY_YESTERDAY, LibTime.compareCustomDate(f.parse("28.02.2023 23:59"), f.parse("01.03.2023 00:01")));
        assertEquals(LibTime.TYPE_DAY_ANOTHER_DAY, LibTime.compareCustomDate(f.parse("27.02.2023 12:00"), f.parse("01.03.2023 12:00")));
        // the same day of another month or year is another day
        assertEquals(LibTime.TYPE_DAY_ANOTHER_DAY, LibTime.compareCustomDate(f.parse("01.02.2023 12:00"), f.parse("01.03.2023 12:00")));
        assertEquals(LibTime.TYPE_DAY_ANOTHER_DAY, LibTime.compareCustomDate(f.parse("28.02.2022 12:00"), f.parse("01.03.2023 12:00")));
        // Minutes become hours:minutes with a sign, so -30 gives "GMT-0:30", not "GMT0:30".
        assertEquals("GMT+3:00 GMT-5:00 GMT-0:30", LibTime.getTimeOffsetString("GMT", 180) + " "
                + LibTime.getTimeOffsetString("GMT", -300) + " " + LibTime.getTimeOffsetString("GMT", -30));
        // -300 minutes is a raw offset of -5 hours in milliseconds.
        assertEquals(-5 * 3600 * 1000, LibTime.getTimeZone(-300).getRawOffset());
        long day = 24 * 3600 * 1000L;
        // Masks are indexed by days ago: 0 shows time only, 1 the yesterday form, 3 time and full
        // date. Index 2 is never used.
        String[] masks = {"HH:mm:ss", "вчера в HH:mm:ss", "", "HH:mm:ss dd.MM.yyyy"};
        for (int d : new int[] {0, 1, 3}) {
            a.setDate(new Date(System.currentTimeMillis() - d * day));
            assertEquals(new SimpleDateFormat(masks[d]).format(a.getDate()), a.getFormatDate());
        }
    }
}
