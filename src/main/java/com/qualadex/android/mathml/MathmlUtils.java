package com.qualadex.android.mathml;

import java.io.IOException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class MathmlUtils {
    /**
     * Maps a server role name to the base URL of its MathML image service.
     */
    public static HashMap<String, String> sMathmlUrlTypes;

    public static final String DEFAULT_COLOR = "#000000";

    static {
        sMathmlUrlTypes = new HashMap<String, String>();
        sMathmlUrlTypes.put("production", "https://mathml-production.example/");
        sMathmlUrlTypes.put("staging", "https://mathml-staging.example/");
        sMathmlUrlTypes.put("development", "https://mathml-development.example/");
    }
    /**
     * An unknown or null role returns null, because HashMap.get finds no entry.
     */
    public static String getMahtmServerUrl(String role) {
        return sMathmlUrlTypes.get(role);
    }

    // Collects a MathmlImage for every "math" element found in the string values of the given map.
    public static ArrayList<MathmlImage> processContentForMathmlImages(Map<String, Object> content) throws IOException {
        ArrayList<MathmlImage> mathmlImages = new ArrayList<>();
        for (Map.Entry<String, Object> entry : content.entrySet()) {
            MathmlUtils.extractMathmIntoList(entry, mathmlImages);
        }
        return mathmlImages;
    }

    /**
     * Non-string values are skipped. Each math element in a string yields one image, so the same
     * formula twice yields two entries with the same name.
     */
    public static void extractMathmIntoList(Map.Entry<String, Object> entry, ArrayList<MathmlImage> mathmlImages) throws IOException {
        Object entryValue = entry.getValue();
        if (entryValue instanceof String) {
            Elements mathmlElements = getMathmlElements((String) entryValue);

            if (mathmlElements != null && mathmlElements.size() > 0) {
                for (Element mathElement : mathmlElements) {
                    // The hash is taken before the color attribute is set, so the name depends
                    // only on the markup as it came in.
                    String mathmlHash = getMD5Hash(mathElement.toString());

                    if (mathmlHash != null) {
                        MathmlImage mathmlImage = new MathmlImage();
                        mathmlImage.name = mathmlHash;
                        // attr sets color on the element itself, then the altered markup is
                        // URL-encoded as UTF-8. This gives getColoredImage a known color to
                        // replace later.
                        mathmlImage.url_content = URLEncoder.encode(mathElement.attr("color", "#000000")
                                .toString(), "UTF-8");
                        mathmlImages.add(mathmlImage);
                    }
                }
            }
        }
    }

    // Replace color string in the color attribute of mathml.
    public static String getColoredImage(String url, String color) {
        if (url != null) {
            url = url.replaceAll(DEFAULT_COLOR, color);
        }

        return url;
    }

    // Extracts "math" elements from given content and returns Elements instance else null.
    public static Elements getMathmlElements(String content) {
        Elements elements = null;

        if (content != null) {
            elements = Jsoup.parse(content).getElementsByTag("math");
        }

        return elements;
    }

    // Generates MD5Hash for a string.
    public static final String getMD5Hash(final String value) {
        String hash = null;
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.update(value.getBytes());

            byte messageDigestMD5[] = messageDigest.digest();
            StringBuilder hexString = new StringBuilder();

            for (byte bindata : messageDigestMD5) {

                // get the hex value for the each byte of the message digest.
                String hex = Integer.toHexString(0xFF & bindata);

                // find the string of 2 characters in length.
                // That means in the case of single digit numbers, append 0 before it
                while(hex.length() < 2) {
                    // For example, byte 0x0A gives "a", which is padded to "0a" so every byte
                    // takes two characters.
                    hex = "0".concat(hex);
                }

                hexString.append(hex);
            }

            hash = hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return hash;
    }
}
