// Replacement for the Welvora app's real backend (which can't be had here), written for tests and
// the start command: accounts of the units, their ledgers, fees, payment methods, payments,
// automatic payments and recurring charges, plus the account look-up of the Associa sign-up.
package welvora.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

final class FinanceRoutes {
    private FinanceRoutes() {
    }

    static void register(Router r) {
        r.add("GET", "/api/v1/accounts", c -> accountPage(c, c.user(), c.condoId()));
        r.add("GET", "/api/v1/users/{userId}/accounts", c -> accountPage(c, userOf(c), c.q("condoId") != null ? c.q("condoId") : c.condoId()));
        r.add("GET", "/api/v1/accounts/{accountId}/transactions", c -> ledger(c, account(c, c.p("accountId"), c.user())));
        r.add("GET", "/api/v1/users/{userId}/accounts/{accountId}/transactions", c -> ledger(c, account(c, c.p("accountId"), userOf(c))));
        r.add("GET", "/api/v1/accounts/{accountId}/fees/{sourceType}", c -> {
            account(c, c.p("accountId"), c.user());
            return fee(c.p("sourceType"), c.qi("chargeAmount", 0));
        });
        r.add("GET", "/api/v1/accounts/{accountId}/payments/sources", c -> {
            JsonObject a = account(c, c.p("accountId"), c.user());
            return Model.springPage(Model.map(ofAccount(c, "paymentSources", a), s -> source(s)), 0, 0);
        });
        r.add("POST", "/api/v1/accounts/{accountId}/payments/sources", FinanceRoutes::addSource);
        r.add("DELETE", "/api/v1/accounts/{accountId}/payments/sources/{sourceId}", c -> {
            JsonObject a = account(c, c.p("accountId"), c.user());
            JsonObject s = sourceOf(c, a, c.p("sourceId"));
            c.store.remove("paymentSources", J.str(s, "id"));
            return null;
        });
        r.add("POST", "/api/v1/accounts/{accountId}/payments", FinanceRoutes::pay);
        r.add("GET", "/api/v1/accounts/{accountId}/payments/recurring", c -> {
            JsonObject a = account(c, c.p("accountId"), c.user());
            return Model.springPage(Model.map(ofAccount(c, "recurringPayments", a), p -> recurring(p)), 0, 0);
        });
        r.add("POST", "/api/v1/accounts/{accountId}/payments/recurring", FinanceRoutes::addRecurring);
        r.add("PUT", "/api/v1/accounts/{accountId}/payments/recurring/{id}", c -> {
            JsonObject a = account(c, c.p("accountId"), c.user());
            JsonObject p = c.store.need("recurringPayments", c.p("id"));
            if (!J.str(a, "id").equals(J.str(p, "_accountId"))) throw HttpError.notFound("recurringPayments " + c.p("id") + " not found");
            p.addProperty("endDate", date(J.str(c.obj(), "endDate"), Model.now()));
            return recurring(p);
        });
        r.add("GET", "/rest/accounts/{accountId}/recurrent-charges", c -> {
            String id = c.p("accountId") + (c.q("branch") == null ? "" : "-" + c.q("branch"));
            return charges(c, List.of(account(c, id, c.user())));
        });
        r.add("GET", "/rest/recurring-charges", c -> charges(c, accounts(c, c.user(), c.condoId())));

        r.open("GET", "/rest/accounts/{accountId}", FinanceRoutes::possibleAccount);
        r.open("GET", "/api/ais/v1/accounts", FinanceRoutes::aisAccounts);
        r.open("POST", "/api/ais/v1/owners", FinanceRoutes::linkOwner);
    }

    // ---- accounts ----

    private static JsonObject userOf(Call c) {
        JsonObject u = c.store.need("users", c.p("userId"));
        if (u != c.user() && !c.admin("Accounts")) throw HttpError.forbidden("Not allowed to see this user's accounts");
        return u;
    }

    /** The accounts of the user's units in a condo (all of them for a finance administrator). */
    private static List<JsonObject> accounts(Call c, JsonObject user, String condoId) {
        boolean admin = Model.can(c.store, c.user(), condoId, "Accounts", "ADMIN") && user == c.user();
        return Model.filter(Model.inCondo(c.store, "accounts", condoId),
                a -> admin || Model.hasProperty(user, J.str(a, "_propertyId")));
    }

    /** An account by id, accountUuid or legacy number, reachable by the user. */
    private static JsonObject account(Call c, String id, JsonObject user) {
        for (JsonObject a : c.store.all("accounts")) {
            if (!id.equals(J.str(a, "id")) && !id.equals(J.str(a, "accountUuid")) && !id.equals(J.str(a, "accountNumber"))) continue;
            boolean admin = Model.can(c.store, c.user(), J.str(a, "_condoId"), "Accounts", "ADMIN");
            if (admin || Model.hasProperty(user, J.str(a, "_propertyId"))) return a;
        }
        throw HttpError.notFound("Account " + id + " not found");
    }

    private static List<JsonObject> transactions(JsonObject a) {
        if (!a.has("_transactions")) a.add("_transactions", new JsonArray());
        return J.objects(a.get("_transactions"));
    }

    private static double balance(JsonObject a) {
        double b = 0;
        for (JsonObject t : transactions(a)) b += J.dbl(t, "amount", 0);
        return Math.round(b * 100) / 100.0;
    }

    /** AccountInfo: the summary (balance from the ledger), the unit and what may be done. */
    private static JsonObject info(Call c, JsonObject a) {
        List<JsonObject> tx = transactions(a);
        Long first = null;
        Long last = null;
        Long lastPayment = null;
        double lastPaid = 0;
        for (JsonObject t : tx) {
            long at = J.lng(t, "postDate", 0);
            first = first == null ? at : Math.min(first, at);
            last = last == null ? at : Math.max(last, at);
            if (J.dbl(t, "amount", 0) < 0 && (lastPayment == null || at >= lastPayment)) {
                lastPayment = at;
                lastPaid = -J.dbl(t, "amount", 0);
            }
        }
        double balance = balance(a);
        JsonObject summary = J.obj("accountUuid", J.str(a, "accountUuid"), "tsUnitId", J.str(a, "tsUnitId"),
                "accountNumber", J.str(a, "accountNumber"), "currentBalance", balance, "lastPaymentAmount", lastPaid,
                "firstTransactionDate", first, "lastTransactionDate", last, "lastPaymentDate", lastPayment,
                "allowInquiry", J.bool(a, "allowInquiry", true), "allowPayment", J.bool(a, "allowPayment", true), "settled", balance <= 0);
        JsonObject prop = c.store.get("properties", J.str(a, "_propertyId"));
        JsonObject unit = prop == null ? null : Model.property(prop);
        if (unit != null) {
            // PublicUserPropertyJson: Gson reads the snake_case names, Jackson the camelCase ones.
            for (String k : new String[]{"prop_id", "property_type", "property_number", "group_type", "group_number"}) {
                String camel = k.replace("_i", "I").replace("_t", "T").replace("_n", "N");
                unit.addProperty(camel, J.str(unit, k));
            }
            unit.remove("inDebit");
        }
        return J.obj("account", summary, "property", unit,
                "paymentEnabled", J.bool(a, "paymentEnabled", true),
                "recurringChargesDisplayable", J.bool(a, "recurringChargesDisplayable", true));
    }

    private static Object accountPage(Call c, JsonObject user, String condoId) {
        return Model.springPage(Model.map(accounts(c, user, condoId), a -> info(c, a)), 0, 0);
    }

    /** AccountLedger between from and to (epoch ms), with running balances. */
    private static Object ledger(Call c, JsonObject a) {
        long from = c.ql("from", Long.MIN_VALUE);
        long to = c.ql("to", Long.MAX_VALUE);
        List<JsonObject> tx = Model.sort(transactions(a), "postDate", null);
        JsonArray out = new JsonArray();
        double running = 0;
        for (JsonObject t : tx) {
            running = Math.round((running + J.dbl(t, "amount", 0)) * 100) / 100.0;
            long at = J.lng(t, "postDate", 0);
            if (at < from || at > to) continue;
            out.add(J.obj("type", J.str(t, "type"), "reference", J.str(t, "reference"), "comment", J.str(t, "comment"),
                    "amount", J.dbl(t, "amount", 0), "balance", String.format(Locale.ROOT, "%.2f", running), "postDate", at));
        }
        return J.obj("account", info(c, a), "from", from == Long.MIN_VALUE ? null : from, "to", to == Long.MAX_VALUE ? null : to,
                "transactions", out);
    }

    /** FeeJson (cents): cards pay 2.5%, bank accounts a flat 1.50. */
    private static JsonObject fee(String sourceType, int charge) {
        boolean card = sourceType.toLowerCase().startsWith("card") || sourceType.equals("1");
        int percentPart = card ? (int) Math.round(charge * 0.025) : 0;
        int flat = card ? 0 : 150;
        int fee = percentPart + flat;
        return J.obj("feeAmount", fee, "chargeAmount", charge, "feeDiscount", 0, "feeTotal", fee, "percentFee", card ? 2.5 : 0.0,
                "percentFeeDiscount", 0.0, "percentFeeTotal", card ? 2.5 : 0.0, "flatFee", flat, "flatFeeDiscount", 0, "flatFeeTotal", flat);
    }

    // ---- payments ----

    private static List<JsonObject> ofAccount(Call c, String collection, JsonObject a) {
        String id = J.str(a, "id");
        return Model.filter(c.store.all(collection), o -> id.equals(J.str(o, "_accountId")));
    }

    /** PaymentSourceJson. */
    private static JsonObject source(JsonObject s) {
        JsonObject v = J.obj();
        J.copyKeys(s, v, "paymentType", "paymentSubType", "lastFour", "paymentProcessorSourceId", "expirationDate");
        return v;
    }

    private static JsonObject sourceOf(Call c, JsonObject a, String sourceId) {
        for (JsonObject s : ofAccount(c, "paymentSources", a)) {
            if (sourceId != null && (sourceId.equals(J.str(s, "id")) || sourceId.equals(J.str(s, "paymentProcessorSourceId")))) return s;
        }
        throw HttpError.notFound("Payment method " + sourceId + " not found");
    }

    /** A card or bank account from the payment processor's token ("bank_..." tokens are bank accounts). */
    private static Object addSource(Call c) {
        JsonObject a = account(c, c.p("accountId"), c.user());
        String token = HttpError.require(J.str(c.obj(), "token"), "token");
        // The app's own forms make "tok_<type>_<last4>" tokens, type a PaymentTypes key ("visa", "ach", ...).
        String type = token.matches("tok_[a-z_]+_[0-9]{4}") ? token.substring(4, token.lastIndexOf('_')) : null;
        boolean bank = type != null ? "ach".equals(type) : token.toLowerCase().startsWith("bank") || token.toLowerCase().startsWith("ba_");
        String digits = token.replaceAll("[^0-9]", "");
        String id = c.store.newId("src");
        JsonObject s = J.obj("id", id, "_accountId", J.str(a, "id"), "_token", token, "paymentType", bank ? "BankAccount" : "Card",
                "paymentSubType", type != null ? type : bank ? "Checking" : "Visa", "lastFour", digits.length() >= 4 ? digits.substring(digits.length() - 4) : "4242",
                "paymentProcessorSourceId", id, "expirationDate", bank ? null : Model.now() + 3L * 365 * 24 * 3600 * 1000);
        return source(c.store.add("paymentSources", "src", s));
    }

    /** A one-time payment: charged to a method, entered in the ledger. Amounts in cents. */
    private static Object pay(Call c) {
        JsonObject a = account(c, c.p("accountId"), c.user());
        if (!J.bool(a, "allowPayment", true)) throw HttpError.bad("Payments are not allowed for this account");
        JsonObject b = c.obj();
        // The app's CreatePaymentRequest names them paymentProcessorSourceId and amount.
        JsonObject s = sourceOf(c, a, HttpError.require(J.str(b, b.has("paymentSourceId") ? "paymentSourceId" : "paymentProcessorSourceId"), "paymentSourceId"));
        long amount = J.lng(b, b.has("chargeAmount") ? "chargeAmount" : "amount", 0);
        if (amount <= 0) throw HttpError.bad("chargeAmount must be positive");
        boolean card = "Card".equals(J.str(s, "paymentType"));
        long fee = J.lng(fee(card ? "Card" : "BankAccount", (int) amount), "feeTotal", 0);
        SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ROOT);
        iso.setTimeZone(TimeZone.getTimeZone("UTC"));
        long now = Model.now();
        JsonObject p = c.store.add("payments", "payment", J.obj("_accountId", J.str(a, "id"), "_authorId", c.userId(),
                "paymentSourceId", J.str(s, "paymentProcessorSourceId"), "createDate", iso.format(now), "chargeAmount", amount,
                "sourceType", card ? 1 : 2, "applicationFee", fee, "paymentProfileId", 0, "statusType", 1, "paymentType", 1,
                "sourceLastFour", J.str(s, "lastFour"), "paymentSubType", J.str(s, "paymentSubType")));
        transactions(a);
        a.getAsJsonArray("_transactions").add(J.obj("type", "Payment", "reference", J.str(p, "id"),
                "comment", "Pagamento " + J.str(s, "paymentSubType") + " " + J.str(s, "lastFour"), "amount", -amount / 100.0, "postDate", now));
        JsonObject v = J.copy(p);
        v.remove("_accountId");
        return v;
    }

    /** RecurringPaymentJson (exactly its fields: the class takes no unknown ones). */
    private static JsonObject recurring(JsonObject p) {
        JsonObject v = J.obj();
        J.copyKeys(p, v, "id", "startDate", "endDate", "frequency", "amount", "paymentProcessorSourceId", "recurringType",
                "sourceType", "paymentProcessorCustomerCloneId");
        return v;
    }

    private static Object addRecurring(Call c) {
        JsonObject a = account(c, c.p("accountId"), c.user());
        JsonObject b = c.obj();
        JsonObject s = sourceOf(c, a, HttpError.require(J.str(b, "paymentProcessorSourceId"), "paymentProcessorSourceId"));
        // Only a FixedAmount autopay has an amount (RecurringTypes: RecurringCharges and OpenAccountBalance pay what is due).
        if (J.lng(b, "amount", 0) <= 0 && (J.str(b, "recurringType") == null || "FixedAmount".equalsIgnoreCase(J.str(b, "recurringType")))) throw HttpError.bad("amount must be positive");
        JsonObject p = J.obj("_accountId", J.str(a, "id"), "_authorId", c.userId(), "startDate", J.lng(b, "startDate", Model.now()),
                "endDate", J.lngOrNull(b, "endDate"), "frequency", J.lng(b, "frequency", 1), "amount", J.lng(b, "amount", 0),
                "paymentProcessorSourceId", J.str(s, "paymentProcessorSourceId"), "recurringType", J.str(b, "recurringType"),
                "sourceType", J.str(b, "sourceType") != null ? J.str(b, "sourceType") : J.str(s, "paymentType"),
                "paymentProcessorCustomerCloneId", "cus-" + J.str(a, "accountNumber"));
        return recurring(c.store.add("recurringPayments", "recurring", p));
    }

    /** Epoch ms from a number or a yyyy-MM-dd / ISO date string. */
    private static long date(String s, long def) {
        if (s == null || s.trim().isEmpty()) return def;
        try {
            return Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            for (String f : new String[]{"yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd", "MM/dd/yyyy", "dd/MM/yyyy"}) {
                try {
                    return new SimpleDateFormat(f, Locale.ROOT).parse(s.trim()).getTime();
                } catch (ParseException ignored) {
                    // next format
                }
            }
            throw HttpError.bad("Bad date " + s);
        }
    }

    /** RecurringChargeJson list of the given accounts. */
    private static Object charges(Call c, List<JsonObject> accounts) {
        JsonArray out = new JsonArray();
        for (JsonObject a : accounts) {
            String[] legacy = J.str(a, "accountUuid").split("-");
            JsonObject account = J.obj("id", legacy[0], "branch", legacy[legacy.length - 1],
                    "currentBalance", String.format(Locale.ROOT, "%.2f", balance(a)), "allowPayment", J.bool(a, "allowPayment", true),
                    "allowInquiry", J.bool(a, "allowInquiry", true));
            for (JsonObject ch : J.objects(a.get("_recurring"))) {
                JsonObject v = J.copy(ch);
                v.add("account", account);
                out.add(v);
            }
        }
        return out;
    }

    // ---- Associa sign-up (before log-in) ----

    private static String alphanumerics(String s) {
        return s == null ? "" : s.replaceAll("[^0-9A-Za-z]", "").toLowerCase();
    }

    private static List<JsonObject> findAis(Call c, String accountId, String zip) {
        return Model.filter(c.store.all("aisAccounts"), a -> J.str(a, "id").equalsIgnoreCase(accountId == null ? "" : accountId.trim())
                && (zip == null || alphanumerics(zip).equals(alphanumerics(J.str(a, "zipCode")))));
    }

    /** PossibleAccountsJson for the legacy look-up by account and zip code. */
    private static Object possibleAccount(Call c) {
        List<JsonObject> found = findAis(c, c.p("accountId"), c.q("zip"));
        if (found.isEmpty()) throw HttpError.notFound("No account " + c.p("accountId") + " with this zip code");
        JsonObject a = found.get(0);
        JsonObject owner = J.objects(a.get("owners")).isEmpty() ? new JsonObject() : J.objects(a.get("owners")).get(0);
        return J.obj("multipleAccounts", found.size() > 1, "account", J.obj("id", J.str(a, "id"), "accountId", J.str(a, "id"),
                "zip", J.str(a, "zipCode"), "address", J.str(a, "address1"), "firstName", J.str(owner, "firstName"),
                "lastName", J.str(owner, "lastName"), "email", J.str(owner, "email"), "condoId", J.str(a, "_condoId")));
    }

    /** AisAccountsList: the matches of account id, zip code and (when given) owner name. */
    private static Object aisAccounts(Call c) {
        JsonArray out = new JsonArray();
        for (JsonObject a : findAis(c, c.q("aisAccountId"), c.q("zipCode"))) {
            List<JsonObject> owners = Model.filter(J.objects(a.get("owners")), o ->
                    (c.q("lastName") == null || c.q("lastName").trim().equalsIgnoreCase(J.str(o, "lastName")))
                            && (c.q("firstName") == null || c.q("firstName").trim().equalsIgnoreCase(J.str(o, "firstName"))));
            if (owners.isEmpty()) continue;
            boolean linked = J.str(a, "_linkedUserId") != null;
            out.add(J.obj("account", J.obj("entityUuid", J.str(a, "id"), "unitUuid", J.str(a, "unitUuid"), "owners", J.arr(owners)),
                    "address", J.obj("address1", J.str(a, "address1")), "communityUuid", J.str(a, "_condoId"),
                    "aisName", J.str(a, "aisName"), "errors", linked ? "Account already linked" : "", "hasError", linked));
        }
        return J.obj("accounts", out, "empty", out.size() == 0);
    }

    /** Links an account owner to a user (a new one, or the logged-in one by e-mail) with a role in the unit. */
    private static Object linkOwner(Call c) {
        JsonObject b = c.obj();
        JsonObject a = c.store.need("aisAccounts", HttpError.require(J.str(b, "aisAccountUuid"), "aisAccountUuid"));
        if (J.str(a, "_linkedUserId") != null) throw new HttpError(409, "The account is already linked");
        String email = HttpError.require(J.str(b, "email"), "email").trim();
        String condo = J.str(a, "_condoId");
        String prop = J.text(b, "aisUnitUuid") != null ? J.str(b, "aisUnitUuid") : J.str(a, "_propertyId");
        c.store.need("properties", prop);
        JsonObject user = AuthRoutes.findLogin(c.store, email);
        if (user == null) {
            String password = HttpError.require(J.str(b, "password"), "password");
            user = c.store.add("users", "user", J.obj("first_name", J.str(b, "firstName"), "last_name", J.str(b, "lastName"),
                    "email", email, "phones", b.get("phones"), "roles", new JsonArray(), "hasLoggedIn", false,
                    "_passwordSha1", password.matches("[0-9a-fA-F]{40}") ? password.toLowerCase() : Model.sha1(password),
                    "creationDate", Model.now()));
        } else if (c.session == null || !J.str(user, "id").equals(J.str(c.session, "userId"))) {
            throw new HttpError(409, "The e-mail " + email + " is already registered: log in to link the account");
        }
        if (!Model.hasProperty(user, prop)) {
            JsonObject cdo = c.store.need("condos", condo);
            user.getAsJsonArray("roles").add(J.obj("condo_id", condo, "groupId",
                    J.str(J.child(cdo, "_defaultGroups"), "defaultOwnerGroup"), "prop_id", prop));
        }
        user.addProperty("linkedToAssociaAccount", true);
        a.addProperty("_linkedUserId", J.str(user, "id"));
        return J.obj("id", J.str(user, "id"), "condo", condo, "email", email, "linkedToAssociaAccount", true);
    }
}
