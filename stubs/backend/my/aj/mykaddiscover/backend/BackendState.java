/*
 * Stand-in for the servers' state and answers (see BackendServer): members and their tokens, points,
 * transactions, redemptions, notifications, devices, ratings and favourites, seeded from seed.json and
 * kept in memory; every answer is computed from the request and this state. The social sign-in
 * providers are plain stand-ins: Apple's page gives a code for any Apple ID, Google and Facebook give a
 * token for any e-mail and name, and Facebook's Graph API tells the account behind its token. The
 * reload/bill providers behind the shop are plain stand-ins: they accept and record.
 */
package my.aj.mykaddiscover.backend;

import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

import static my.aj.mykaddiscover.backend.BackendServer.*;

public class BackendState {

    // Values the app compares with (utils.Constants)
    static final String T_OUTLET = "outlet", T_RELOAD = "reload", T_REDEMPTION = "redemption", T_GIVEAWAY = "giveaway", T_OTHER = "other";
    static final String S_SUCCESS = "success", S_PENDING_MEMBER = "pending_member", S_PENDING_VOID = "pending_void", S_VOID = "void";
    static final String PM_CASH_POINT = "cash_point", PM_MSS_PAY = "mss_pay";
    static final String GRANT_PASSWORD = "password", GRANT_REFRESH = "refresh_token";
    static final String[] SHOP_KINDS = {"epay_product", "wisepay_product", "mobilityone_product"};

    /** Lifetime of an access token (system property backend.tokenSeconds). */
    static long tokenSeconds = Long.getLong("backend.tokenSeconds", 36000);

    final JsonObject seed;
    final List<JsonObject> members, merchants, notifications, transactions = new ArrayList<>(), rewardProducts, shopProducts, favourites;
    final Map<Long, JsonObject> outlets = new HashMap<>();
    final List<JsonObject> devices = new ArrayList<>(), ratings = new ArrayList<>(), reports = new ArrayList<>(), socialLinks = new ArrayList<>();
    /** What the social sign-in and the reload/bill provider stand-ins accepted. */
    final List<JsonObject> providerLog = new ArrayList<>();
    final Map<String, long[]> tokens = new HashMap<>();
    final Map<String, Long> refreshTokens = new HashMap<>();
    /** Authorization codes the Apple sign-in stand-in gave out, and the Apple ID each names */
    final Map<String, String> appleCodes = new HashMap<>();
    /** Tokens the Google and Facebook sign-in stand-ins gave out, and the account each names (provider, id, email, name) */
    final Map<String, JsonObject> providerTokens = new HashMap<>();
    final Set<Long> images = new LinkedHashSet<>(), videos = new LinkedHashSet<>();
    final Random random = new Random();
    long seq = 100;
    BackendWallet wallet;

    static JsonObject loadSeed() throws IOException {
        String path = System.getProperty("backend.seed", "stubs/backend/seed.json");
        InputStream in = new File(path).exists() ? new FileInputStream(path) : BackendState.class.getResourceAsStream("/seed.json");
        if (in == null) {
            throw new FileNotFoundException(path);
        }
        try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        }
    }

    BackendState(JsonObject seed) {
        this.seed = seed;
        members = list(seed, "members");
        merchants = list(seed, "merchants");
        notifications = list(seed, "notifications");
        rewardProducts = list(seed, "reward_products");
        shopProducts = list(seed, "shop_products");
        favourites = list(seed, "favourites");
        for (JsonObject m : merchants) {
            for (JsonObject o : list(m, "outlets")) {
                o.addProperty("_merchant", num(m, "ID"));
                outlets.put(num(o, "ID"), o);
            }
        }
        JsonObject media = seed.getAsJsonObject("media");
        media.getAsJsonArray("images").forEach(e -> images.add(e.getAsLong()));
        media.getAsJsonArray("videos").forEach(e -> videos.add(e.getAsLong()));
        for (JsonObject s : list(seed, "transactions")) {
            JsonObject tx = newTx(member(num(s, "_member")), str(s, "type"), str(s, "status"), outletRef(outlets.get(num(s, "outlet"))),
                    str(s, "amount"), str(s, "payment_method"));
            s.entrySet().stream().filter(e -> !e.getKey().equals("outlet")).forEach(e -> tx.add(e.getKey(), e.getValue()));
            tx.addProperty("updated_at", str(s, "created_at"));
        }
    }

    void routes() {
        // member API: MSS_SERVER_URL and INDONESIA_MSS_SERVER_URL
        route("POST", "mss", "/o/token/", false, this::token);
        route("GET", "mss", "/api/user/member/", true, r -> json(List.of(profile(r.member))));
        route("PATCH", "mss", "/api/user/member-app-update", true, this::updateProfile);
        route("POST", "mss", "/api/user/member-register/", false, this::register);
        route("GET", "mss", "/api/user/member-referral/", true, this::referral);
        route("GET", "mss", "/api/promotions", true, r -> json(select(list(seed, "promotions"), p -> r.country.equals(str(p, "country")))));
        route("POST", "mss", "/api/fcm-devices/", true, this::addDevice);
        route("DELETE", "mss", "/api/fcm-devices/{}/", true, this::removeDevice);
        route("POST", "mss", "/api/fasspay/confirm-register", true, this::saveWallet);
        route("POST", "mss", "/api/fasspay/spend-check", true, this::spendCheck);
        route("GET", "mss", "/api/user/outlet-public/{}/", true, this::outletByQr);
        route("POST", "mss", "/api/transaction/", true, this::pay);
        route("GET", "mss", "/api/transaction/", true, this::transactions);
        route("GET", "mss", "/api/transaction/{}/", true, r -> txOut(ownTx(r)));
        route("POST", "mss", "/api/transaction/{}/confirm/", true, this::confirm);
        route("POST", "mss", "/api/transaction/{}/process_void/", true, this::processVoid);
        route("GET", "mss", "/api/notification/", true, r -> page(r, myNotifications(r).stream().map(this::notificationOut).collect(Collectors.toList())));
        route("GET", "mss", "/api/notification/unread_count/", true,
                r -> obj("unread_count", myNotifications(r).stream().filter(n -> !n.get("is_read").getAsBoolean()).count()));
        route("DELETE", "mss", "/api/notification/{}/", true, this::deleteNotification);
        route("POST", "mss", "/api/notification/{}/mark_read/", true, this::readNotification);
        route("GET", "mss", "/api/redemption/category/", true, r -> json(select(list(seed, "reward_categories"), c -> true)));
        route("GET", "mss", "/api/redemption/product/", true, r -> products(r, null, "reward_points__gte", "reward_points__lte"));
        route("GET", "mss", "/api/redemption/category/{}/", true, r -> products(r, rewardCategory(r.arg(0)), "min_rp", "max_rp"));
        route("POST", "mss", "/api/redemption/product/{}/redeem/", true, this::redeem);
        route("GET", "mss", "/api/giveaway4/check_eligibility/", true, r -> obj("games_eligible", gameChances(r.member)));
        route("POST", "mss", "/api/giveaway4/claim_prize/", true, this::claimPrize);
        route("POST", "mss", "/api/social_oauth/login/", false, this::socialLogin);
        route("POST", "mss", "/api/social_oauth/account_link/", false, this::socialLink);
        route("POST", "mss", "/api/social_oauth/create_account/", false, this::socialCreate);
        route("POST", "apple", "/auth/authorize", false, this::appleSignIn);
        route("POST", "google", "/token", false, this::providerToken);
        route("POST", "facebook", "/token", false, this::providerToken);
        route("GET", "facebook", "/{}/me", false, this::graphMe);
        route("GET", "mss", "/password/reset/", false, this::passwordReset);
        route("POST", "mss", "/password/reset/", false, this::passwordReset);
        route("GET", "mss", "/api/mss_online/list/", true, this::onlineStores);
        route("GET", "mss", "/api/mss_online/detail/{}", true, this::onlineStore);
        route("GET", "mss", "/api/mss_online/categories", true, r -> obj("categories",
                activeStores(r).stream().map(s -> str(s, "category")).distinct().collect(Collectors.toList())));
        // the wallet relay (MSS_PAY_URL + MSS_SERVER_API_ENDPOINT_*): BackendWallet
        (wallet = new BackendWallet(this)).routes();

        // merchant CMS: CMS_URL and INDONESIA_CMS_URL, and their image servers IMAGE_URL, INDONESIA_IMAGE_URL
        route("GET", "cms", "/api/master/all", false, this::master);
        route("GET", "cms", "/api/merchant/find", false, r -> merchantOut(r, merchant(r, r.num("id", -1))));
        route("GET", "cms", "/api/merchant/search", false, this::search);
        route("GET", "cms", "/api/merchant/outlet/rate/status", false, r -> rating(r, outlet(r)));
        route("POST", "cms", "/api/merchant/outlet/rate", false, this::rate);
        route("POST", "cms", "/api/merchant/outlet/report", false, this::report);
        route("GET", "cms", "/media/download/{}", false, this::media);
        route("GET", "img", "/{}/{}", false, this::media);

        // reload and bill shop: EPAY_URL
        route("GET", "epay", "/api/mobile_reload/category/{}/", true, this::shopCategories);
        route("GET", "epay", "/api/mobile_reload/category/{}/products/", true,
                r -> json(select(shopProducts, p -> num(p, "category") == r.arg(0)).stream().map(this::shopProductOut).collect(Collectors.toList())));
        route("GET", "epay", "/api/epay/products/{}/", true, r -> shopProductOut(shopProduct(r, "epay_product")).get("epay_product"));
        route("GET", "epay", "/api/wisepay/products/{}/", true, r -> shopProductOut(shopProduct(r, "wisepay_product")).get("wisepay_product"));
        route("POST", "epay", "/api/epay/products/{}/purchase/", true, this::buyEpay);
        route("POST", "epay", "/api/wisepay/products/{}/purchase/", true, this::buyWisepay);
        route("POST", "epay", "/api/mobilityone/products/{}/purchase/", true, this::buyMobilityOne);
        route("GET", "epay", "/api/mobile_reload/favourites/", true,
                r -> json(select(favourites, f -> num(f, "_member") == num(r.member, "id")).stream().map(this::favouriteOut).collect(Collectors.toList())));
        route("POST", "epay", "/api/mobile_reload/favourites/", true, this::addFavourite);
        route("DELETE", "epay", "/api/mobile_reload/favourites/{}/", true, this::removeFavourite);

        // the store listing VersionChecker reads
        route("GET", "store", "/apps/details", false, this::storeListing);
    }

    // ---- sign-in, tokens, members

    Object token(Req r) {
        if (!str(country(r.country), "login_client_id").equals(r.get("client_id"))) {
            throw fail(401, "error", "invalid_client", "error_description", "Client authentication failed.");
        }
        JsonObject m;
        if (GRANT_REFRESH.equals(r.get("grant_type"))) {
            Long id = refreshTokens.remove(String.valueOf(r.get("refresh_token")));
            if (id == null) {
                throw fail(400, "error", "invalid_grant", "error_description", "Invalid refresh token.");
            }
            m = member(id);
        } else if (GRANT_PASSWORD.equals(r.get("grant_type"))) {
            m = findMember(r.get("username"), r.country);
            if (m == null || !Objects.equals(str(m, "_password"), r.get("password"))) {
                throw fail(400, "error", "invalid_grant", "error_description", "Invalid credentials given.");
            }
        } else {
            throw fail(400, "error", "unsupported_grant_type", "error_description", "Unsupported grant type.");
        }
        return issue(m);
    }

    JsonObject issue(JsonObject m) {
        String access = UUID.randomUUID().toString().replace("-", ""), refresh = UUID.randomUUID().toString().replace("-", "");
        tokens.put(access, new long[]{num(m, "id"), System.currentTimeMillis() + tokenSeconds * 1000});
        refreshTokens.put(refresh, num(m, "id"));
        return obj("access_token", access, "token_type", "Bearer", "expires_in", tokenSeconds, "refresh_token", refresh, "scope", "read write");
    }

    void authenticate(Req r, String header) {
        if (header == null || !header.startsWith("Bearer ")) {
            throw fail(401, "detail", "Authentication credentials were not provided.");
        }
        long[] token = tokens.get(header.substring(7).trim());
        if (token == null) {
            throw fail(401, "detail", "Invalid token.");
        }
        if (token[1] < System.currentTimeMillis()) {
            tokens.remove(header.substring(7).trim());
            throw fail(401, "detail", "Token has expired.");
        }
        r.member = member(token[0]);
    }

    void expireAccessTokens() {
        tokens.values().forEach(t -> t[1] = 0);
    }

    JsonObject member(long id) {
        return members.stream().filter(m -> num(m, "id") == id).findFirst().orElse(null);
    }

    JsonObject findMember(String username, String country) {
        return empty(username) ? null : members.stream().filter(m -> (username.trim().equalsIgnoreCase(str(m, "username"))
                || username.trim().equalsIgnoreCase(str(m, "email"))) && (country == null || country.equals(str(m, "country")))).findFirst().orElse(null);
    }

    JsonObject byAffiliate(String affiliateId) {
        return members.stream().filter(m -> affiliateId.trim().equalsIgnoreCase(str(m, "affiliate_id"))).findFirst().orElse(null);
    }

    JsonObject profile(JsonObject m) {
        JsonObject p = out(m);
        p.addProperty("cp_available", str(m, "cp_balance"));
        return p;
    }

    Object updateProfile(Req r) {
        if (empty(r.get("name"))) {
            throw fail(400, "name", List.of("This field may not be blank."));
        }
        r.member.addProperty("name", r.get("name").trim());
        if (r.get("telephone_number_1") != null) {
            r.member.addProperty("telephone_number_1", r.get("telephone_number_1").trim());
        }
        return profile(r.member);
    }

    Object register(Req r) {
        String email = r.get("email"), password = r.get("password");
        if (empty(email) || !email.contains("@")) {
            throw fail(400, "detail", "Enter a valid email address.");
        }
        if (findMember(email, null) != null) {
            throw fail(400, "detail", "This email has been registered to another MSS account.");
        }
        if (empty(password) || password.length() < 6) {
            throw fail(400, "detail", "The password must have at least 6 characters.");
        }
        if (empty(r.get("name"))) {
            throw fail(400, "detail", "Please enter your name.");
        }
        JsonObject referrer = empty(r.get("affiliate_id")) ? null : byAffiliate(r.get("affiliate_id"));
        if (!empty(r.get("affiliate_id")) && referrer == null) {
            throw fail(400, "detail", "Invalid Affiliate ID.");
        }
        JsonObject m = newMember(r, email, r.get("name"), r.get("telephone_number_1"), referrer);
        m.addProperty("_password", password);
        r.status = 201;
        return obj("status_code", 201, "message", "Registration successful. Please log in.", "detail", "");
    }

    JsonObject newMember(Req r, String email, String name, String phone, JsonObject referrer) {
        String country = "MY".equals(r.get("country")) || "ID".equals(r.get("country")) ? r.get("country") : r.country;
        long id = members.stream().mapToLong(m -> num(m, "id")).max().orElse(0) + 1;
        JsonObject m = obj("id", id, "username", email.trim(), "email", email.trim(), "name", name.trim(), "gender", null,
                "telephone_number_1", phone, "telephone_number_2", null, "status", "Active", "ic_number", r.get("ic_number"),
                "address_1", r.get("address_1"), "city", r.get("city"), "state", r.get("state"), "postcode", r.get("postcode"),
                "country", country, "date_of_birth", r.get("date_of_birth"), "date_of_expiry", LocalDate.now().plusYears(5).toString(),
                "fasspay_wallet_id", "", "fasspay_card_id", "", "cp_balance", money(country, BigDecimal.ZERO), "rp_balance", 0,
                "affiliate_id", "MSS" + (1000 + id), "_referrer", referrer == null ? null : num(referrer, "id"));
        members.add(m);
        if (referrer != null) {
            JsonObject tx = newTx(referrer, T_OTHER, S_SUCCESS, null, money(str(referrer, "country"), BigDecimal.ZERO), null);
            tx.addProperty("cp_earned", str(country(str(referrer, "country")), "referral_bonus_cp"));
            tx.addProperty("remarks", "Referral bonus: " + name.trim());
            tx.addProperty("_referral", true);
            settle(tx, 1);
        }
        return m;
    }

    Object referral(Req r) {
        long id = num(r.member, "id");
        BigDecimal earned = transactions.stream().filter(t -> num(t, "_member") == id && t.has("_referral"))
                .map(t -> dec(str(t, "cp_earned"))).reduce(BigDecimal.ZERO, BigDecimal::add);
        long referred = members.stream().filter(m -> num(m, "_referrer") == id).count();
        return obj("total_members", String.valueOf(referred), "total_cp_earned", money(str(r.member, "country"), earned),
                "member_is_vip_affiliate", referred >= 10, "member_referral_link", str(country(str(r.member, "country")), "referral_link") + str(r.member, "affiliate_id"));
    }

    /**
     * The forgot-password page (LoginActivity's web view): an e-mail form; a known member's e-mail gets the reset link
     * by mail (printed, as the wallet's SMS codes are). The form sent goes on to the page again, with the result.
     */
    Object passwordReset(Req r) {
        r.type = "text/html";
        if (r.method.equals("POST")) {
            JsonObject m = findMember(r.get("email"), r.country);
            if (m != null) {
                System.out.println("Mail to " + str(m, "email") + ": MSS password reset link (ref " + UUID.randomUUID().toString().substring(0, 8).toUpperCase() + ")");
            }
            r.status = 302;
            r.location = r.url("/password/reset/") + "?" + (m != null ? "sent=" : "unknown=") + URLEncoder.encode(String.valueOf(r.get("email")).trim(), StandardCharsets.UTF_8);
            return null;
        }
        String text = r.get("sent") != null ? "A link to reset your password has been sent to " + r.get("sent") + "."
                : r.get("unknown") != null ? "No MSS account uses " + r.get("unknown") + "." : "Enter the e-mail of your MSS account.";
        return "<html><body><h1>Forgot password</h1><p>" + text.replace("<", "&lt;") + "</p>" + (r.get("sent") != null ? "" : "<form method=\"post\" action=\""
                + r.url("/password/reset/") + "\"><input type=\"email\" name=\"email\"/><input type=\"submit\" value=\"Send reset link\"/></form>") + "</body></html>";
    }

    // ---- social sign-in (the providers are stand-ins: a token they gave out is accepted and recorded; provider:id names the social account)

    String socialAccount(Req r) {
        if (!str(seed, "social_client_id").equals(r.get("client_id"))) {
            throw fail(400, "status_code", 210, "message", "No application found for the specified client_id");
        }
        if (empty(r.get("social_token")) || empty(r.get("social_provider"))) {
            throw fail(400, "status_code", 212, "message", "User social token has expired/Could not verify user social credentials");
        }
        providerLog.add(obj("provider", r.get("social_provider"), "call", r.path, "origin", r.get("request_origin"), "at", now(r.country)));
        if ("apple".equals(r.get("social_provider"))) {
            // Apple codes are looked up here and never removed, so one code signs in any number of
            // times and never lapses, while a code from Apple's real sign-in works only once and
            // only for a few minutes.
            String appleId = appleCodes.get(r.get("social_token"));
            if (appleId == null) {
                throw fail(400, "status_code", 212, "message", "User social token has expired/Could not verify user social credentials");
            }
            return "apple:" + appleId;
        }
        JsonObject account = providerTokens.get(r.get("social_token"));
        if (account == null || !r.get("social_provider").equals(str(account, "provider"))) {
            throw fail(400, "status_code", 212, "message", "User social token has expired/Could not verify user social credentials");
        }
        return str(account, "provider") + ":" + str(account, "id");
    }

    /** Google's or Facebook's sign-in (the phone plays their apps): a token for the account with that e-mail (the same id each time) and name. */
    Object providerToken(Req r) {
        if (empty(r.get("email")) || empty(r.get("name"))) {
            throw fail(400, "error", "invalid_request");
        }
        String email = r.get("email").trim();
        String id = providerTokens.values().stream().filter(a -> r.server.equals(str(a, "provider")) && email.equals(str(a, "email")))
                .map(a -> str(a, "id")).findFirst().orElse(String.valueOf(++seq));
        String token = r.server.charAt(0) + UUID.randomUUID().toString().replace("-", "");
        providerTokens.put(token, obj("provider", r.server, "id", id, "email", email, "name", r.get("name").trim()));
        providerLog.add(obj("provider", r.server, "call", r.path, "id", id, "email", email));
        return obj("token", token, "id", id);
    }

    /** Facebook's Graph API `me` (any version): the fields asked for, of the account behind the access token. */
    Object graphMe(Req r) {
        JsonObject account = providerTokens.get(r.get("access_token"));
        if (account == null || !"facebook".equals(str(account, "provider"))) {
            throw fail(400, "error", obj("message", "Invalid OAuth access token.", "type", "OAuthException", "code", 190));
        }
        String name = str(account, "name");
        int space = name.indexOf(' ');
        // first_name and last_name come from cutting the stored name at its first space, so "Ana
        // Maria Lopez" gives "Ana" and "Maria Lopez". The real Graph API returns the first and
        // last names the account itself holds.
        JsonObject all = obj("id", str(account, "id"), "email", str(account, "email"), "name", name,
                "first_name", space < 0 ? name : name.substring(0, space), "last_name", space < 0 ? "" : name.substring(space + 1));
        JsonObject me = new JsonObject();
        // A field that is not id, email, name, first_name or last_name is left out of the answer
        // without any error. The real Graph API answers a field the node does not have with an
        // error.
        for (String field : (empty(r.get("fields")) ? "id,name" : r.get("fields")).split(",")) {
            if (all.has(field.trim())) {
                me.add(field.trim(), all.get(field.trim()));
            }
        }
        return me;
    }

    /** The Apple sign-in page's form: the person signs in with an Apple ID and the browser goes to redirect_uri with a code. */
    Object appleSignIn(Req r) {
        if (empty(r.get("apple_id")) || empty(r.get("redirect_uri"))) {
            throw fail(400, "error", "invalid_request");
        }
        String code = "c" + UUID.randomUUID().toString().replace("-", "");
        appleCodes.put(code, r.get("apple_id").trim());
        providerLog.add(obj("provider", "apple", "call", r.path, "client_id", r.get("client_id"), "apple_id", r.get("apple_id").trim()));
        r.status = 302;
        // response_mode is ignored, so the code always comes back as a query string on a 302
        // redirect. Apple's real page can also post the code to redirect_uri as a form, and it can
        // send an id_token along with it.
        r.location = r.get("redirect_uri") + "?code=" + code + "&state=" + (r.get("state") == null ? "" : r.get("state"));
        return null;
    }

    JsonObject linkOf(String account) {
        return socialLinks.stream().filter(l -> account.equals(str(l, "account"))).findFirst().orElse(null);
    }

    Object socialLogin(Req r) {
        JsonObject link = linkOf(socialAccount(r));
        JsonObject m = link == null ? null : member(num(link, "_member"));
        if (m == null || !r.country.equals(str(m, "country"))) {
            throw fail(400, "status_code", 211, "message", "This social account is not linked to an MSS account.", "apple_email",
                    "apple".equals(r.get("social_provider")) ? appleCodes.get(r.get("social_token")) : "");
        }
        return issue(m);
    }

    Object socialLink(Req r) {
        String account = socialAccount(r);
        JsonObject m = findMember(r.get("username"), r.country);
        if (m == null || !Objects.equals(str(m, "_password"), r.get("password"))) {
            throw fail(400, "status_code", 213, "message", "This MSS user account does not exist");
        }
        if (linkOf(account) != null) {
            throw fail(400, "status_code", 215, "message", "This social account has been linked to another MSS account");
        }
        if (socialLinks.stream().anyMatch(l -> num(l, "_member") == num(m, "id") && r.get("social_provider").equals(str(l, "provider")))) {
            throw fail(400, "status_code", 214, "message", "This MSS account has been linked to another social account");
        }
        socialLinks.add(obj("account", account, "provider", r.get("social_provider"), "_member", num(m, "id")));
        return issue(m);
    }

    Object socialCreate(Req r) {
        String account = socialAccount(r), email = r.get("email");
        if (linkOf(account) != null) {
            throw fail(400, "status_code", 215, "message", "This social account has been linked to another MSS account");
        }
        if (empty(email) || !email.contains("@") || empty(r.get("full_name"))) {
            throw fail(400, "status_code", 400, "message", "Email and full name are required.");
        }
        if (findMember(email, null) != null) {
            throw fail(400, "status_code", 216, "message", "This email has been registered to another MSS account");
        }
        JsonObject referrer = empty(r.get("affiliate_id")) ? null : byAffiliate(r.get("affiliate_id"));
        if (!empty(r.get("affiliate_id")) && referrer == null) {
            throw fail(400, "status_code", 217, "message", "Invalid Affiliate ID");
        }
        JsonObject m = newMember(r, email, r.get("full_name"), r.get("phone_num"), referrer);
        socialLinks.add(obj("account", account, "provider", r.get("social_provider"), "_member", num(m, "id")));
        JsonObject answer = issue(m);
        answer.addProperty("status_code", 201);
        answer.addProperty("message", "Account created");
        r.status = 201;
        return answer;
    }

    // ---- devices and wallet id

    Object addDevice(Req r) {
        if (empty(r.get("registration_id"))) {
            throw fail(400, "registration_id", List.of("This field is required."));
        }
        devices.removeIf(d -> r.get("registration_id").equals(str(d, "registration_id")));
        JsonObject d = obj("id", ++seq, "name", r.get("name"), "registration_id", r.get("registration_id"), "device_id", r.get("device_id"),
                "type", r.get("type"), "active", true, "date_created", now(r.country), "_member", num(r.member, "id"));
        devices.add(d);
        r.status = 201;
        return out(d);
    }

    Object removeDevice(Req r) {
        if (!devices.removeIf(d -> r.args[0].equals(str(d, "registration_id")) && num(d, "_member") == num(r.member, "id"))) {
            throw fail(404, "detail", "Not found.");
        }
        r.status = 204;
        return null;
    }

    Object saveWallet(Req r) {
        if (!str(r.member, "username").equalsIgnoreCase(String.valueOf(r.get("username")))) {
            throw fail(400, "detail", "The username does not match the signed-in member.");
        }
        if (empty(r.get("wallet_id"))) {
            throw fail(400, "detail", "wallet_id is required.");
        }
        r.member.addProperty("fasspay_wallet_id", r.get("wallet_id"));
        r.member.addProperty("fasspay_card_id", r.get("card_id"));
        String now = now(r.country);
        return obj("name", "wallets/" + r.get("wallet_id"), "createTime", now, "updateTime", now,
                "fields", obj("wallet_id", obj("stringValue", r.get("wallet_id")), "card_id", obj("stringValue", r.get("card_id"))));
    }

    Object spendCheck(Req r) {
        if (empty(r.get("walletid")) || !r.get("walletid").equals(str(r.member, "fasspay_wallet_id"))) {
            throw fail(400, "detail", "This wallet does not belong to the signed-in member.");
        }
        JsonObject outlet = outlets.values().stream().filter(o -> Objects.equals(r.get("mid"), str(o, "fasspay_mid"))).findFirst()
                .orElseThrow(() -> fail(400, "detail", "Unknown merchant."));
        if (r.num("amount", 0) <= 0) {
            throw fail(400, "detail", "Invalid amount.");
        }
        return obj("detail", "OK", "outlet", outletRef(outlet));
    }

    // ---- outlets, transactions

    Object outletByQr(Req r) {
        JsonObject o = outlets.values().stream().filter(x -> r.args[0].equals(str(x, "qr"))).findFirst()
                .orElseThrow(() -> fail(404, "detail", "Not found."));
        JsonObject m = merchantOf(o);
        return obj("id", num(o, "ID"), "name", str(o, "name"), "merchant_name", str(m, "name"), "address_1", str(o, "address"),
                "city", str(o, "city"), "state", str(o, "state"), "country", str(m, "country"), "cash_payment_available", o.get("cash_payment_available"));
    }

    JsonObject merchantOf(JsonObject outlet) {
        return merchants.stream().filter(m -> num(m, "ID") == num(outlet, "_merchant")).findFirst().orElse(null);
    }

    JsonObject outletRef(JsonObject outlet) {
        return outlet == null ? null : obj("id", num(outlet, "ID"), "name", str(outlet, "name"), "merchant_name", str(merchantOf(outlet), "name"));
    }

    JsonObject newTx(JsonObject m, String type, String status, JsonObject outlet, String amount, String method) {
        String c = str(m, "country"), now = now(c), zero = money(c, BigDecimal.ZERO);
        JsonObject tx = obj("txid", String.format("TX%06d", ++seq), "_member", num(m, "id"), "type", type, "status", status, "amount", amount,
                "total_amount", amount, "tax_amount", zero, "payment_method", method, "receipt_no", "", "outlet", outlet, "cp_earned", zero,
                "cp_spent", zero, "rp_tx", 0, "redeemed_quantity", 0, "remarks", "", "created_at", now, "updated_at", now);
        transactions.add(tx);
        return tx;
    }

    JsonObject txOut(JsonObject tx) {
        JsonObject o = out(tx), m = member(num(tx, "_member"));
        o.add("spender", obj("id", num(m, "id"), "name", str(m, "name"), "username", str(m, "username")));
        return o;
    }

    /** Books a transaction's points on its member (sign -1 takes them back). */
    void settle(JsonObject tx, int sign) {
        JsonObject m = member(num(tx, "_member"));
        BigDecimal change = dec(str(tx, "cp_earned")).subtract(dec(str(tx, "cp_spent"))).multiply(BigDecimal.valueOf(sign));
        m.addProperty("cp_balance", money(str(m, "country"), dec(str(m, "cp_balance")).add(change)));
        m.addProperty("rp_balance", num(m, "rp_balance") + sign * num(tx, "rp_tx"));
    }

    void requirePoints(JsonObject m, BigDecimal amount) {
        if (dec(str(m, "cp_balance")).compareTo(amount) < 0) {
            throw fail(400, "detail", "Insufficient cash points.");
        }
    }

    Object pay(Req r) {
        JsonObject outlet = outlets.get(r.num("outlet", -1));
        if (outlet == null) {
            throw fail(400, "outlet", List.of("Invalid pk \"" + r.get("outlet") + "\" - object does not exist."));
        }
        BigDecimal amount = dec(r.get("amount"));
        if (amount.signum() <= 0) {
            throw fail(400, "amount", List.of("A valid number is required."));
        }
        String method = r.get("payment_method"), c = str(r.member, "country");
        if (empty(method)) {
            throw fail(400, "payment_method", List.of("This field is required."));
        }
        boolean cashPoints = PM_CASH_POINT.equalsIgnoreCase(method);
        if (cashPoints) {
            requirePoints(r.member, amount);
        }
        JsonObject m = merchantOf(outlet), tx = newTx(r.member, T_OUTLET, S_SUCCESS, outletRef(outlet), money(c, amount), method);
        tx.addProperty("receipt_no", r.get("receipt_no") == null ? "" : r.get("receipt_no"));
        tx.addProperty("cp_spent", money(c, cashPoints ? amount : BigDecimal.ZERO));
        tx.addProperty("cp_earned", money(c, cashPoints ? BigDecimal.ZERO : amount.multiply(dec(str(m, "cashPointRebate"))).movePointLeft(2)));
        tx.addProperty("rp_tx", amount.divide(dec(str(country(c), "rp_unit")), 0, RoundingMode.DOWN).longValue() * Long.parseLong(str(m, "rewardPoints")));
        settle(tx, 1);
        r.status = 201;
        return obj("txid", str(tx, "txid"), "trx_id", str(tx, "txid"), "amount", str(tx, "amount"), "payment_method", method,
                "outlet", num(outlet, "ID"), "full_name", str(r.member, "name"), "cp_earn", str(tx, "cp_earned"), "rp_earn", str(tx, "rp_tx"),
                "total_amount_CP", str(r.member, "cp_balance"), "total_amount_RP", str(r.member, "rp_balance"),
                "available_amount_CP", str(r.member, "cp_balance"), "Status", S_SUCCESS, "Remark", "");
    }

    Object transactions(Req r) {
        String type = r.get("type"), status = r.get("status");
        return page(r, transactions.stream().filter(t -> num(t, "_member") == num(r.member, "id") && (empty(type) || type.equalsIgnoreCase(str(t, "type")))
                && (empty(status) || status.equalsIgnoreCase(str(t, "status"))))
                .sorted(Comparator.comparing((JsonObject t) -> str(t, "created_at")).reversed()).map(this::txOut).collect(Collectors.toList()));
    }

    JsonObject ownTx(Req r) {
        return transactions.stream().filter(t -> r.args[0].equals(str(t, "txid")) && num(t, "_member") == num(r.member, "id")).findFirst()
                .orElseThrow(() -> fail(404, "detail", "Not found."));
    }

    Object confirm(Req r) {
        JsonObject tx = ownTx(r);
        if (!S_PENDING_MEMBER.equalsIgnoreCase(str(tx, "status"))) {
            throw fail(400, "detail", "This transaction is not waiting for your confirmation.");
        }
        requirePoints(r.member, dec(str(tx, "cp_spent")));
        tx.addProperty("status", S_SUCCESS);
        tx.addProperty("updated_at", now(str(r.member, "country")));
        settle(tx, 1);
        return txOut(tx);
    }

    Object processVoid(Req r) {
        JsonObject tx = ownTx(r);
        if (!S_PENDING_VOID.equalsIgnoreCase(str(tx, "status"))) {
            throw fail(400, "detail", "The merchant has not asked to void this transaction.");
        }
        tx.addProperty("status", S_VOID);
        tx.addProperty("updated_at", now(str(r.member, "country")));
        settle(tx, -1);
        return txOut(tx);
    }

    // ---- notifications

    List<JsonObject> myNotifications(Req r) {
        return notifications.stream().filter(n -> num(n, "_member") == num(r.member, "id"))
                .sorted(Comparator.comparingLong((JsonObject n) -> num(n, "id")).reversed()).collect(Collectors.toList());
    }

    JsonObject ownNotification(Req r) {
        return myNotifications(r).stream().filter(n -> num(n, "id") == r.arg(0)).findFirst().orElseThrow(() -> fail(404, "detail", "Not found."));
    }

    Object deleteNotification(Req r) {
        notifications.remove(ownNotification(r));
        r.status = 204;
        return null;
    }

    Object readNotification(Req r) {
        JsonObject n = ownNotification(r);
        n.addProperty("is_read", true);
        n.addProperty("updated_at", now(r.country));
        return notificationOut(n);
    }

    JsonObject notificationOut(JsonObject n) {
        JsonObject o = out(n);
        o.addProperty("member", num(n, "_member"));
        return o;
    }

    // ---- rewards and redemption

    JsonObject rewardCategory(long id) {
        return list(seed, "reward_categories").stream().filter(c -> num(c, "id") == id).findFirst().orElseThrow(() -> fail(404, "detail", "Not found."));
    }

    JsonObject rewardProductOut(JsonObject p) {
        JsonObject o = out(p);
        o.add("category", out(rewardCategory(num(p, "category"))));
        return o;
    }

    Object products(Req r, JsonObject category, String minKey, String maxKey) {
        long min = r.num(minKey, 0), max = r.num(maxKey, 0);
        String sort = r.get("sort") == null ? "" : r.get("sort").toLowerCase();
        Comparator<JsonObject> order = Comparator.comparingLong(p -> num(p, sort.isEmpty() ? "id" : "reward_points"));
        return page(r, select(rewardProducts, p -> r.country.equals(str(p, "country")) && (category == null || num(p, "category") == num(category, "id"))
                && (min <= 0 || num(p, "reward_points") >= min) && (max <= 0 || num(p, "reward_points") <= max)).stream()
                .sorted(sort.startsWith("-") || sort.contains("desc") ? order.reversed() : order).map(this::rewardProductOut).collect(Collectors.toList()));
    }

    Object redeem(Req r) {
        JsonObject p = rewardProducts.stream().filter(x -> num(x, "id") == r.arg(0) && r.country.equals(str(x, "country"))).findFirst()
                .orElseThrow(() -> fail(404, "detail", "Not found."));
        long quantity = r.num("quantity", 0), points = quantity * num(p, "reward_points");
        if (quantity < 1) {
            throw fail(400, "quantity", List.of("Ensure this value is greater than or equal to 1."));
        }
        if (empty(r.get("address"))) {
            throw fail(400, "address", List.of("This field may not be blank."));
        }
        if (quantity > num(p, "_stock")) {
            throw fail(400, "detail", "Not enough stock left for this reward.");
        }
        if (points > num(r.member, "rp_balance")) {
            throw fail(400, "detail", "Insufficient reward points.");
        }
        p.addProperty("_stock", num(p, "_stock") - quantity);
        JsonObject tx = newTx(r.member, T_REDEMPTION, S_SUCCESS, null, money(r.country, BigDecimal.ZERO), null);
        tx.addProperty("rp_tx", -points);
        tx.addProperty("redeemed_quantity", quantity);
        tx.add("redeemed_product", rewardProductOut(p));
        tx.addProperty("remarks", r.get("address"));
        settle(tx, 1);
        r.status = 201;
        return txOut(tx);
    }

    long gameChances(JsonObject m) {
        long id = num(m, "id");
        return Math.max(0, transactions.stream().filter(t -> num(t, "_member") == id && T_OUTLET.equals(str(t, "type")) && S_SUCCESS.equals(str(t, "status"))).count()
                - transactions.stream().filter(t -> num(t, "_member") == id && T_GIVEAWAY.equals(str(t, "type"))).count());
    }

    Object claimPrize(Req r) {
        if (gameChances(r.member) <= 0) {
            throw fail(400, "detail", "No game chance left.");
        }
        JsonObject tx = newTx(r.member, T_GIVEAWAY, S_SUCCESS, null, money(r.country, BigDecimal.ZERO), null);
        tx.addProperty("rp_tx", num(seed, "giveaway_prize_rp"));
        tx.addProperty("remarks", "Game prize");
        settle(tx, 1);
        return obj("games_eligible", gameChances(r.member), "prize_rp", num(seed, "giveaway_prize_rp"), "txid", str(tx, "txid"),
                "prize_name", str(seed, "giveaway_prize_name"), "reward_type", str(seed, "giveaway_reward_type"));
    }

    // ---- online stores

    List<JsonObject> activeStores(Req r) {
        return select(list(seed, "online_stores"), s -> r.country.equals(str(s, "country")) && s.get("is_active").getAsBoolean());
    }

    Object onlineStores(Req r) {
        String category = r.get("category") == null ? "" : r.get("category").trim();
        int size = (int) num(seed, "online_store_page_size"), page = (int) Math.max(1, r.num("page", 1));
        List<JsonObject> all = select(activeStores(r), s -> category.isEmpty() || category.equalsIgnoreCase("None") || category.equalsIgnoreCase(str(s, "category")));
        String link = r.url("/api/mss_online/list/?category=") + URLEncoder.encode(category, StandardCharsets.UTF_8) + "&page=";
        return obj("count", all.size(), "next", page * size < all.size() ? link + (page + 1) : null, "previous", page > 1 ? link + (page - 1) : null,
                "results", all.stream().skip((long) (page - 1) * size).limit(size).map(s -> obj("id", str(s, "id"), "company_name", str(s, "company_name"),
                        "company_logo", str(s, "company_logo"), "cp_amount", str(s, "cp_amount"), "rp_amount", str(s, "rp_amount"))).collect(Collectors.toList()));
    }

    Object onlineStore(Req r) {
        JsonObject s = list(seed, "online_stores").stream().filter(x -> r.args[0].equals(str(x, "id")) && r.country.equals(str(x, "country"))).findFirst()
                .orElseThrow(() -> fail(404, "msg", "This store could not be found."));
        if (!s.get("is_active").getAsBoolean()) {
            throw fail(400, "msg", "This store is no longer available.");
        }
        JsonObject o = out(s);
        o.addProperty("msg", "");
        return o;
    }

    // ---- merchant CMS

    Object master(Req r) {
        List<JsonObject> regions = select(list(seed, "regions"), x -> r.country.equals(str(x, "country")));
        Set<Long> regionIds = regions.stream().map(x -> num(x, "ID")).collect(Collectors.toSet());
        return obj("categories", json(list(seed, "categories")), "regions", json(regions),
                "cities", json(select(list(seed, "cities"), x -> regionIds.contains(num(x, "region")))),
                "onlineStores", json(select(list(seed, "cms_online_stores"), x -> r.country.equals(str(x, "country")))),
                "onlineMerchants", json(select(merchants, m -> r.country.equals(str(m, "country"))).stream().map(m -> obj("ID", num(m, "ID"),
                        "name", str(m, "name"), "url", str(m, "website"), "icon", num(m, "icon"), "logo", num(m, "logo"))).collect(Collectors.toList())),
                "onlineStoreUrl", str(country(r.country), "online_store_url"));
    }

    JsonObject merchant(Req r, long id) {
        return merchants.stream().filter(m -> num(m, "ID") == id && r.country.equals(str(m, "country"))).findFirst()
                .orElseThrow(() -> fail(404, "detail", "Merchant not found."));
    }

    /** A merchant as the lists and the detail screen read it; with a location each outlet gets its distance in metres, nearest first. */
    JsonObject merchantOut(Req r, JsonObject m) {
        JsonObject o = out(m);
        Double lat = decimal(r.get("latitude")), lng = decimal(r.get("longitude"));
        o.add("images", json(m.getAsJsonArray("images").asList().stream().map(e -> obj("ID", e.getAsLong())).collect(Collectors.toList())));
        o.add("categories", json(select(list(seed, "categories"), c -> m.getAsJsonArray("categories").contains(c.get("ID")))
                .stream().map(c -> obj("ID", num(c, "ID"), "name", str(c, "name"))).collect(Collectors.toList())));
        o.add("regions", json(select(list(seed, "regions"), x -> num(x, "ID") == num(m, "region"))));
        List<JsonObject> outs = new ArrayList<>();
        double sum = 0;
        int count = 0;
        for (JsonObject outlet : list(m, "outlets")) {
            JsonObject x = rating(r, outlet);
            x.addProperty("name", str(outlet, "name"));
            x.addProperty("address", str(outlet, "address"));
            x.addProperty("phone", str(outlet, "phone"));
            x.add("latitude", outlet.get("latitude"));
            x.add("longitude", outlet.get("longitude"));
            x.addProperty("distance", lat == null || lng == null ? 0 : metres(lat, lng, outlet.get("latitude").getAsDouble(), outlet.get("longitude").getAsDouble()));
            sum += x.get("rating").getAsDouble() * num(x, "ratingCount");
            count += num(x, "ratingCount");
            outs.add(x);
        }
        outs.sort(Comparator.comparingLong(x -> num(x, "distance")));
        o.add("outlets", json(outs));
        o.add("outlet", lat == null || outs.isEmpty() ? null : outs.get(0));
        o.add("latitude", outs.isEmpty() ? null : outs.get(0).get("latitude"));
        o.add("longitude", outs.isEmpty() ? null : outs.get(0).get("longitude"));
        o.addProperty("distance", outs.isEmpty() ? 0 : num(outs.get(0), "distance"));
        o.addProperty("rating", count == 0 ? 0 : Math.round(sum / count * 10) / 10.0);
        o.addProperty("ratingCount", count);
        o.addProperty("shareURL", r.base + "/web/merchant/" + num(m, "ID"));
        return o;
    }

    Object search(Req r) {
        String name = r.get("name"), orderBy = r.get("orderBy") == null ? "" : r.get("orderBy").toLowerCase();
        long region = r.num("region", -1), city = r.num("city", -1), category = r.num("category", -1), distance = r.num("distance", -1);
        int page = (int) Math.max(0, r.num("page", 0)), length = (int) Math.max(1, r.num("length", 10));
        boolean located = decimal(r.get("latitude")) != null && decimal(r.get("longitude")) != null;
        List<JsonObject> all = select(merchants, m -> r.country.equals(str(m, "country")) && (empty(name) || str(m, "name").toLowerCase().contains(name.trim().toLowerCase()))
                && (region < 0 || num(m, "region") == region) && (city < 0 || num(m, "city") == city)
                && (category < 0 || m.getAsJsonArray("categories").contains(json(category)))).stream()
                .map(m -> merchantOut(r, m)).filter(m -> !located || distance < 0 || num(m, "distance") <= distance * 1000).collect(Collectors.toList());
        all.sort(located && orderBy.contains("distance") ? Comparator.comparingLong(m -> num(m, "distance"))
                : Comparator.comparingLong((JsonObject m) -> num(m, "ID")).reversed());
        return obj("merchants", json(all.stream().skip((long) page * length).limit(length).collect(Collectors.toList())),
                "featuredMerchants", json(page > 0 ? List.of() : select(all, m -> m.get("featured").getAsBoolean())), "total", all.size());
    }

    /** The outlet of parameter id; a merchant's id stands for its first outlet. */
    JsonObject outlet(Req r) {
        JsonObject o = outlets.get(r.num("id", -1));
        if (o == null) {
            o = merchants.stream().filter(m -> num(m, "ID") == r.num("id", -1)).flatMap(m -> list(m, "outlets").stream()).findFirst().orElse(null);
        }
        if (o == null) {
            throw fail(404, "detail", "Outlet not found.");
        }
        return o;
    }

    /** The outlet's rating, and the asking member's (parameter username). */
    JsonObject rating(Req r, JsonObject outlet) {
        long id = num(outlet, "ID");
        List<JsonObject> given = select(ratings, x -> num(x, "outlet") == id);
        JsonObject mine = given.stream().filter(x -> str(x, "username").equalsIgnoreCase(String.valueOf(r.get("username")))).findFirst().orElse(null);
        double average = given.stream().mapToLong(x -> num(x, "rating")).average().orElse(0);
        return obj("ID", id, "rating", Math.round(average * 10) / 10.0, "ratingCount", given.size(), "rated", mine != null, "myRating", mine == null ? 0 : num(mine, "rating"));
    }

    Object rate(Req r) {
        JsonObject outlet = outlet(r);
        long rating = r.num("rating", 0);
        if (empty(r.get("username")) || rating < 1 || rating > 5) {
            throw fail(400, "detail", "A username and a rating from 1 to 5 are required.");
        }
        ratings.removeIf(x -> num(x, "outlet") == num(outlet, "ID") && str(x, "username").equalsIgnoreCase(r.get("username")));
        ratings.add(obj("outlet", num(outlet, "ID"), "username", r.get("username"), "rating", rating));
        return rating(r, outlet);
    }

    Object report(Req r) {
        JsonObject outlet = outlet(r);
        if (empty(r.get("message"))) {
            throw fail(400, "detail", "Please tell us what is wrong.");
        }
        reports.add(obj("outlet", num(outlet, "ID"), "username", r.get("username"), "email", r.get("email"), "message", r.get("message"), "at", now(r.country)));
        return obj("ID", num(outlet, "ID"), "name", str(outlet, "name"), "detail", "Thank you, your report has been received.");
    }

    /** An image (a PNG drawn for its id, larger for the "600" size) or a video from the seed's media list. */
    Object media(Req r) throws IOException {
        long id = r.arg(r.args.length - 1);
        if (videos.contains(id) && "cms".equals(r.server)) {
            r.type = "video/mp4";
            ByteArrayOutputStream mp4 = new ByteArrayOutputStream();
            mp4.write(new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0, 'i', 's', 'o', 'm', 'm', 'p', '4', '1'});
            mp4.write(("stand-in video " + id).getBytes(StandardCharsets.UTF_8));
            return mp4.toByteArray();
        }
        if (!images.contains(id)) {
            throw fail(404, "detail", "Not found.");
        }
        int width = "600".equals(r.args[0]) ? 300 : 120;
        BufferedImage image = new BufferedImage(width, width * 2 / 3, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.getHSBColor((id * 0.137f) % 1, 0.45f, 0.9f));
        g.fillRect(0, 0, image.getWidth(), image.getHeight());
        g.setColor(Color.getHSBColor((id * 0.137f) % 1, 0.6f, 0.6f));
        g.fillOval(width / 3, width / 6, width / 3, width / 3);
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        r.type = "image/png";
        return png.toByteArray();
    }

    // ---- reload and bill shop (the providers are stand-ins: each purchase is accepted, recorded and paid with cash points)

    Object shopCategories(Req r) {
        List<JsonObject> all = list(seed, "shop_categories");
        // 0 is the shop's root: its sub-categories are the top-level ones
        if (r.arg(0) != 0 && all.stream().noneMatch(c -> num(c, "id") == r.arg(0))) {
            throw fail(404, "detail", "Not found.");
        }
        return json(select(all, c -> num(c, "parent") == r.arg(0)).stream().map(c -> {
            JsonObject o = out(c);
            o.addProperty("pk", num(c, "id"));
            return o;
        }).collect(Collectors.toList()));
    }

    JsonObject shopProduct(Req r, String kind) {
        return shopProducts.stream().filter(p -> num(p, "id") == r.arg(0) && p.has(kind)).findFirst().orElseThrow(() -> fail(404, "detail", "Not found."));
    }

    /** A shop product with its provider part (epay, wisepay or mobilityone), which shares the product's id. */
    JsonObject shopProductOut(JsonObject p) {
        JsonObject o = out(p);
        o.addProperty("pk", num(p, "id"));
        for (String kind : SHOP_KINDS) {
            JsonObject part = p.has(kind) ? p.getAsJsonObject(kind).deepCopy() : null;
            if (part != null) {
                part.addProperty("pk", num(p, "id"));
                p.entrySet().stream().filter(e -> !e.getKey().endsWith("_product") && !part.has(e.getKey())).forEach(e -> part.add(e.getKey(), e.getValue()));
            }
            o.add(kind, part == null ? JsonNull.INSTANCE : part);
        }
        return o;
    }

    /** An in-app purchase that the wallet relay passes on (BackendWallet) is paid by the wallet. */
    static boolean paidByWallet(Req r) {
        return "msspay".equals(r.server);
    }

    /** The purchase's transaction; the target (the number the product goes to) may be missing. */
    JsonObject shopTx(Req r, JsonObject p, BigDecimal amount, String target) {
        boolean wallet = paidByWallet(r);
        target = target == null ? "" : target;
        if (!wallet) {
            requirePoints(r.member, amount);
        }
        String c = str(r.member, "country");
        JsonObject tx = newTx(r.member, T_RELOAD, S_SUCCESS, null, money(c, amount), wallet ? PM_MSS_PAY : PM_CASH_POINT);
        tx.addProperty("cp_spent", money(c, wallet ? BigDecimal.ZERO : amount));
        tx.addProperty("remarks", (str(p, "name") + " " + target).trim());
        settle(tx, 1);
        providerLog.add(obj("provider", r.path.split("/")[2], "product", num(p, "id"), "target", target, "amount", money(c, amount), "txid", str(tx, "txid")));
        return tx;
    }

    Object buyEpay(Req r) {
        JsonObject p = shopProduct(r, "epay_product"), e = shopProductOut(p).getAsJsonObject("epay_product");
        String msisdn = r.get("msisdn");
        long cents = num(e, "value");
        if (e.get("is_etu").getAsBoolean()) {
            cents = dec(r.get("amount")).longValue();
            if (cents < num(e, "min_value") || cents > num(e, "max_value")) {
                throw fail(400, "detail", "The amount must be from " + num(e, "min_value") / 100 + " to " + num(e, "max_value") / 100 + ".");
            }
            if (empty(msisdn)) {
                throw fail(400, "msisdn", List.of("This field may not be blank."));
            }
        }
        JsonObject tx = shopTx(r, p, BigDecimal.valueOf(cents, 2), msisdn);
        boolean pin = e.get("is_pin").getAsBoolean();
        String ref = String.format("EP%08d", seq);
        JsonObject answer = obj("response_code", "00", "response_msg", "Transaction successful", "trans_ref", ref, "ret_trans_ref", "R" + ref,
                "custom_field_1", str(p, "tnc"), "trans_date_time", str(tx, "created_at"), "terminal_id", "STANDIN01", "msisdn", msisdn,
                "pin", pin ? String.format("%08d%08d", random.nextInt(100000000), random.nextInt(100000000)) : null,
                "pin_expiry_date", pin ? LocalDate.now().plusYears(1).toString() : null, "amount", cents, "txid", str(tx, "txid"));
        tx.add("epay_response", answer);
        tx.add("epay_product", shopProductOut(p));
        return answer;
    }

    Object buyWisepay(Req r) {
        JsonObject p = shopProduct(r, "wisepay_product"), w = p.getAsJsonObject("wisepay_product");
        // the reload screen sends no amount: the product's own value
        BigDecimal amount = dec(empty(r.get("txt_amt")) ? str(w, "value") : r.get("txt_amt"));
        if (amount.compareTo(dec(str(w, "min_value"))) < 0 || amount.compareTo(dec(str(w, "max_value"))) > 0) {
            throw fail(400, "error", "The amount must be from " + str(w, "min_value") + " to " + str(w, "max_value") + ".");
        }
        if (empty(r.get("txt_mobile"))) {
            throw fail(400, "error", "Please enter the account number.");
        }
        JsonObject tx = shopTx(r, p, amount, r.get("txt_mobile"));
        JsonObject answer = obj("success", true, "final_status", true, "response_status", true, "inferred_status", "success",
                "final_result", "SUCCESS", "message", "Payment successful", "response_msg", "Payment successful", "txt_mobile", r.get("txt_mobile"),
                "txt_amt", amount.setScale(2, RoundingMode.HALF_UP).toPlainString(), "txid", str(tx, "txid"), "reload_id", seq, "final_trans_id", "WP" + seq);
        tx.add("wisepay_tx", answer);
        tx.add("wisepay_product", shopProductOut(p).get("wisepay_product"));
        return answer;
    }

    Object buyMobilityOne(Req r) {
        JsonObject p = shopProduct(r, "mobilityone_product");
        // the app's in-app purchase sends no target: the number stays in the app
        if (!paidByWallet(r) && empty(r.get("target"))) {
            throw fail(400, "result_code", 1, "error_message", "Please enter the " + str(p.getAsJsonObject("mobilityone_product"), "target_label") + ".");
        }
        JsonObject tx = shopTx(r, p, dec(str(p.getAsJsonObject("mobilityone_product"), "value")), r.get("target"));
        return obj("result_code", 0, "message", "Purchase successful", "error_message", null, "txid", str(tx, "txid"), "mobilityone_txid", "M1" + seq);
    }

    JsonObject favouriteOut(JsonObject f) {
        JsonObject p = shopProductOut(shopProducts.stream().filter(x -> num(x, "id") == num(f, "product")).findFirst().orElseThrow()), o = out(f);
        JsonObject part = p.get("epay_product").isJsonObject() ? p.getAsJsonObject("epay_product")
                : p.get("wisepay_product").isJsonObject() ? p.getAsJsonObject("wisepay_product") : p.getAsJsonObject("mobilityone_product");
        o.addProperty("id", str(f, "id"));
        o.addProperty("pk", str(f, "id"));
        o.addProperty("category", num(p, "category"));
        o.addProperty("productName", str(p, "name"));
        o.addProperty("imageURL", str(p, "image"));
        o.addProperty("terms", str(p, "tnc"));
        o.addProperty("fasspayMid", str(part, "fasspay_mid"));
        o.addProperty("minValue", p.get("wisepay_product").isJsonObject() ? dec(str(part, "min_value")).movePointRight(2).longValue() : num(part, "min_value"));
        o.addProperty("maxValue", p.get("wisepay_product").isJsonObject() ? dec(str(part, "max_value")).movePointRight(2).longValue() : num(part, "max_value"));
        return o;
    }

    Object addFavourite(Req r) {
        if (empty(r.get("account_number"))) {
            throw fail(400, "account_number", List.of("This field may not be blank."));
        }
        if (shopProducts.stream().noneMatch(p -> num(p, "id") == r.num("product", -1))) {
            throw fail(400, "product", List.of("Invalid pk \"" + r.get("product") + "\" - object does not exist."));
        }
        long member = num(r.member, "id");
        if (favourites.stream().anyMatch(f -> num(f, "_member") == member && num(f, "product") == r.num("product", -1)
                && r.get("account_number").trim().equals(str(f, "account_number")))) {
            throw fail(400, "detail", "This account is already in your favourites.");
        }
        JsonObject f = obj("id", favourites.stream().mapToLong(x -> num(x, "id")).max().orElse(0) + 1, "_member", member,
                "account_number", r.get("account_number").trim(), "service_name", r.get("service_name"), "product", r.num("product", -1));
        favourites.add(f);
        r.status = 201;
        return favouriteOut(f);
    }

    Object removeFavourite(Req r) {
        if (!favourites.removeIf(f -> num(f, "id") == r.arg(0) && num(f, "_member") == num(r.member, "id"))) {
            throw fail(404, "detail", "Not found.");
        }
        r.status = 204;
        return null;
    }

    // ---- store listing

    Object storeListing(Req r) {
        JsonObject app = list(seed, "store_listing").stream().filter(a -> str(a, "package").equals(r.get("id"))).findFirst()
                .orElseThrow(() -> fail(404, "detail", "No such app."));
        return obj("package", str(app, "package"), "name", str(app, "name"), "version", str(app, "versionName"), "versionCode", num(app, "versionCode"));
    }

    void publishVersion(String pkg, String versionName, long versionCode) {
        JsonObject app = list(seed, "store_listing").stream().filter(a -> str(a, "package").equals(pkg)).findFirst()
                .orElseThrow(() -> new IllegalArgumentException("not listed: " + pkg));
        app.addProperty("versionName", versionName);
        app.addProperty("versionCode", versionCode);
    }

    // ---- small helpers

    JsonObject page(Req r, List<JsonObject> all) {
        int offset = (int) Math.max(0, r.num("offset", 0)), limit = (int) Math.max(1, r.num("limit", 20));
        return obj("count", all.size(), "next", offset + limit < all.size() ? link(r, offset + limit, limit) : null,
                "previous", offset > 0 ? link(r, Math.max(0, offset - limit), limit) : null,
                "results", all.subList(Math.min(offset, all.size()), Math.min(offset + limit, all.size())));
    }

    String link(Req r, int offset, int limit) {
        Map<String, String> query = new TreeMap<>(r.params);
        query.put("offset", String.valueOf(offset));
        query.put("limit", String.valueOf(limit));
        return r.url(r.path) + "?" + query.entrySet().stream().map(e -> URLEncoder.encode(e.getKey(), StandardCharsets.UTF_8) + "="
                + URLEncoder.encode(e.getValue(), StandardCharsets.UTF_8)).collect(Collectors.joining("&"));
    }

    static List<JsonObject> select(List<JsonObject> all, Predicate<JsonObject> which) {
        return all.stream().filter(which).map(BackendServer::out).collect(Collectors.toList());
    }

    JsonObject country(String code) {
        return seed.getAsJsonObject("countries").getAsJsonObject(code);
    }

    String now(String country) {
        return OffsetDateTime.now(ZoneOffset.of(str(country(country), "zone"))).format(DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSXXX"));
    }

    String money(String country, BigDecimal amount) {
        return amount.setScale((int) num(country(country), "decimals"), RoundingMode.HALF_UP).toPlainString();
    }

    static BigDecimal dec(String s) {
        try {
            return new BigDecimal(s.trim());
        } catch (RuntimeException e) {
            throw fail(400, "detail", "A valid number is required.");
        }
    }

    static Double decimal(String s) {
        try {
            return Double.valueOf(s.trim());
        } catch (RuntimeException e) {
            return null;
        }
    }

    static long metres(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return Math.round(6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a)));
    }
}
