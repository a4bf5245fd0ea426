package com.quanovik.gbr.http;

import java.util.ArrayList;

/**
 * Класс для парсинга HTML документа.
 * Содержит статические методы для извлечения значений тегов.
 */
public class ParserHTML {

    // указатель на последний найденый тег
    public static int bufIndex = 0;

    /**
     * Возвращает значения всех тегов с именем tag.
     * @param html - строка для поиска.
     * @param tag - имя искомого тега.
     * @param attr - имя аттрибута искомого тега (не используется).
     * @param valueAttr - значение аттрибута искомого тега (не используется).
     * @return Список значений тегов.
     */
    public static ArrayList<String> getValues(String html, String tag, String attr, String valueAttr) {
        // All searches share the static bufIndex. A series of continued calls must not be
        // interleaved with other searches.
        ArrayList<String> res = new ArrayList<>();
        // сброс указателя буфера
        bufIndex = 0;
        for (boolean work = true; work;) {
            // The loop ends on the first null, and getValue has already reset bufIndex to 0 at
            // that point.
            String str = getValue(true, html, tag, attr, valueAttr);
            if (str != null) res.add(str); else work = false;
        }
        return res;
    }

    /**
     * Возвращает значение очередного тега с именем tag.
     * @param continued - режим продолжения поиска с прошлого удачного поиска.
     *      <code>true</code> - поиск будет осуществлятьпся с прошлого найденого тега.
     * @param html - строка для поиска.
     * @param tag - имя искомого тега.
     * @param attr - имя аттрибута искомого тега (не используется).
     * @param valueAttr - значение аттрибута искомого тега (не используется).
     * @return Значение тега или <code>null</code>, если тег не найден.
     */    
    public static String getValue(boolean continued, String html, String tag, String attr, String valueAttr) {
        String res;
        if (!continued) bufIndex = 0;

        int posBegin = html.indexOf("<" + tag, bufIndex);
        if (posBegin >= 0) {
            // The value starts after the first '>' following the tag name, so the tag's attributes
            // are skipped.
            posBegin = html.indexOf(">", posBegin) + 1;
            // If there is no matching end tag, posEnd is -1 and substring throws
            // StringIndexOutOfBoundsException.
            int posEnd = html.indexOf("</" + tag + ">", posBegin);
            // The next continued search starts at the '>' that closes the end tag.
            bufIndex = html.indexOf(">", posEnd);
            res = html.substring(posBegin, posEnd);
        } else {
            res = null;
            // After a miss, the next continued search starts again from the beginning.
            bufIndex = 0;
        }
        return res;
    }

    /**
     * Метод возвращает пары по аттрибутам найденые в передаваемой строке по тегу.
     * Ищет аттрибуты в теге.
     * @param html - строка для поиска.
     * @param propName - имя тега, в котором  производится поиск.
     * @param attrName - имя аттрибута искомого тега.
     * @return Массив пар значений для аттрибутов из указанного тега. 
     */
    public static ArrayList<Properti> getValuesProperties(String html, String propName, String attrName) {
        ArrayList<Properti> res = new ArrayList<>();
        // сброс указателя буфера
        bufIndex = 0;
        for (boolean work = true; work;) {
            Properti property = getValueProperties(html, propName, attrName);
            if (property != null) res.add(property); else work = false;
        }
        return res;
    }
        
    /**
     * Метод возвращает пары по аттрибутам найденые в передаваемой строке по тегу.
     * Ищет аттрибуты в теге.
     * @param html - строка для поиска.
     * @param propName - имя тега, в котором  производится поиск.
     * @param attrName - имя аттрибута искомого тега.
     * @return Пара значений.
     */    
    public static Properti getValueProperties(String html, String propName, String attrName) {
        Properti res;

        int posBegin = html.indexOf("<" + propName, bufIndex);
        if (posBegin >= 0) {
            int posEnd = html.indexOf(">", posBegin) + 1;
            // The attribute name is searched from the tag start, so its first occurrence after the
            // tag start is used. A tag without the attribute gives a null name.
            int posAttrBegin = html.indexOf(attrName, posBegin);
            String attributes = posAttrBegin < 0 || posAttrBegin >= posEnd ? null : html.substring(posAttrBegin, posEnd);
            String name = attributes == null ? null : getV(attributes);
            int posTagEnd = html.indexOf("</" + propName + ">", posEnd);
            // Like getValue, this moves the shared bufIndex past the end tag.
            bufIndex = html.indexOf(">", posTagEnd);
            String value = html.substring(posEnd, posTagEnd);
            res = new Properti(name, value) ;
        } else {
            res = null;
            bufIndex = 0;
        }
        return res;
    }
    
    /**
     * Вырезает значение из передаваемой строки.
     * Возвращает значение, стоящее между двойными кавычками.
     * @param v - строка с кабычками.
     * @return Значение заключенное в двойные кавычки.
     */
    private static String getV(String v) {
        // Returns the text between the first quote and the next quote, e.g. id="x1"> gives x1 and
        // id=""> gives "".
        int posBegin = v.indexOf("\"");
        int posEnd = v.indexOf("\"", posBegin + 1);
        return v.substring(posBegin + 1, posEnd);
    }
}
