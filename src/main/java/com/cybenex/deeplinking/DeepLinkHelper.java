package com.cybenex.deeplinking;

import android.net.Uri;
import android.text.TextUtils;

import com.cybenex.preferences.NewPreferenceHelper;

import java.util.HashMap;

import resources.AppConfig;

/**
 * Recognises deep links: http(s) links into the signed-in hub's own domain (or one of its
 * subdomains) that name something in their path, for example "https://acme.example/content/12".
 */
public final class DeepLinkHelper {

    private DeepLinkHelper() {
    }

    public static boolean isDeepLink(String url) {
        return !TextUtils.isEmpty(parse(url));
    }

    /**
     * The path of a deep link without its leading slash ("content/12"), or "" when the text is no
     * deep link.
     */
    public static String parse(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        Uri uri = Uri.parse(url.trim());
        String domain = AppConfig.getDomain(NewPreferenceHelper.appContext);
        String host = uri.getHost();
        String path = uri.getPath();
        boolean web = "http".equalsIgnoreCase(uri.getScheme()) || "https".equalsIgnoreCase(uri.getScheme());
        if (!web || TextUtils.isEmpty(domain) || host == null
                || !(host.equalsIgnoreCase(domain) || host.toLowerCase().endsWith("." + domain.toLowerCase()))
                || path == null || path.replace("/", "").isEmpty()) {
            return "";
        }
        return path.startsWith("/") ? path.substring(1) : path;
    }

    /**
     * What a deep link names: the first path part is its type ("menu"), the second its id, the query
     * its params, of which "payload" goes apart ("https://news.acme/menu/acme-org-chart").
     */
    public static DeepLinkData getData(String url) {
        String[] path = parse(url).split("/");
        Uri uri = Uri.parse(url.trim());
        HashMap<String, String> params = new HashMap<>();
        for (String name : uri.getQueryParameterNames()) {
            params.put(name, uri.getQueryParameter(name));
        }
        DeepLinkData data = new DeepLinkData();
        data.setType(path[0]);
        data.setId(path.length > 1 ? path[1] : null);
        data.setPayload(params.remove("payload"));
        data.setParams(params);
        return data;
    }
}
