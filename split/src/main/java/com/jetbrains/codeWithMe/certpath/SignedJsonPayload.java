package com.jetbrains.codeWithMe.certpath;

import com.jetbrains.codeWithMe.model.ReflectionHelper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.format.DateTimeParseException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;
import java.util.function.Predicate;

import kotlinx.serialization.json.Json;
import kotlinx.serialization.json.JsonArray;
import kotlinx.serialization.json.JsonElement;
import kotlinx.serialization.json.JsonObject;
import kotlinx.serialization.json.JsonPrimitive;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SignedJsonPayload {
    private static final String EMPTY = "";
    private static final CertificatePathBuilder primaryKeys;
    private static final CertificatePathBuilder fallbackKeys;
    private static final Function<Map<String, JsonElement>, String> titleReader;
    private static final Function<Map<String, JsonElement>, String> nameReader;
    private static final Function<Map<String, JsonElement>, String> urlReader;
    private static final Function<Map<String, JsonElement>, String> hashReader;
    private static final Function<Map<String, JsonElement>, String> typeReader;
    private static final Function<Map<String, JsonElement>, Boolean> flagReader;
    private static final Function<Map<String, JsonElement>, String> idReader;
    private static final Function<Map<String, JsonElement>, String> versionReader;
    private static final Function<Map<String, JsonElement>, Integer> countReader;
    private static final Function<Map<String, JsonElement>, Boolean> enabledReader;
    private static final Function<Map<String, JsonElement>, Iterable<Map<String, JsonElement>>> itemsReader;
    private static final Function<Map<String, JsonElement>, String> labelReader;
    private static final Function<Map<String, JsonElement>, LocalDate> startDateReader;
    private static final Function<Map<String, JsonElement>, LocalDate> endDateReader;
    private static final Function<Map<String, JsonElement>, Boolean> activeReader;
    private static final Function<Map<String, JsonElement>, Map<String, JsonElement>> objectReader;
    private static final Function<Map<String, JsonElement>, String> codeReader;
    private static final Function<Map<String, JsonElement>, String> keyReader;
    private static final Function<Map<String, JsonElement>, String> valueReader;
    private final String input;
    private final Map<String, JsonElement> root;
    private static final String[] strings;
    private static final String[] stringCache;
    
    public SignedJsonPayload(final String input) throws Exception {
        this(input, false);
    }
    
    public SignedJsonPayload(final String input, final boolean alternate) throws Exception {
        try {
            final long seed = 117961563678790L;
            this.input = input;
            final boolean skip = CipherSession.isSkipMode();
            final String[] parts = input.split("");
            if (parts.length != 4) {
                throw new CertificatePathException(decodeString(286912230 - 25873, -286912230 - -10336, (int) seed));
            }
            final JsonElement element = Json.Default.parseToJsonElement(decryptPayload(parts[1], parts[2], parts[3], alternate));
            boolean valid = element instanceof JsonObject;
            if (skip) {
                this.root = null;
            } else {
                if (!valid) {
                    throw new CertificatePathException(decodeString(286912230 - 25874, -286912230 - -15076, (int) seed));
                }
                this.root = (JsonObject) element;
                final Object[] args = ReflectionHelper.noArgs();
                final Method method = ReflectionHelper.findMethod(-6113282647963039033L, seed);
                final String expected;
                try {
                    expected = (String) method.invoke(this, args);
                } catch (final InvocationTargetException e) {
                    throw e.getTargetException();
                }
                // the first part of the input has to match the value inside the signed payload
                valid = parts[0].equals(expected);
            }
            if (!valid) {
                throw new CertificatePathException(decodeString(286912230 - 25871, 286912230 - 9287, (int) seed));
            }
        } catch (final Throwable t) {
            throw sneakyThrow(t);
        }
    }
    
    public static SignedJsonPayload ofFirstMatch(final String encoded, final Iterable<String> tags) {
        try {
            final long seed = 78970931057642L;
            final boolean skip = CipherSession.isSkipMode();
            try {
                if (encoded != null) {
                    final Object[] args = ReflectionHelper.args(tags, new HashSet());
                    final Method method = ReflectionHelper.findMethod(1190418031914757589L, seed);
                    final Object result;
                    try {
                        result = method.invoke(null, args);
                    } catch (final InvocationTargetException e) {
                        throw e.getTargetException();
                    }
                    final HashSet<?> set = (HashSet<?>) result;
                    if (!set.isEmpty()) {
                        final SignedJsonPayload payload = new SignedJsonPayload(encoded);
                        for (final String tag : payload.getTags()) {
                            if (skip) {
                                return null;
                            }
                            if (set.contains(tag)) {
                                return payload;
                            }
                        }
                        return null;
                    }
                }
                return null;
            } catch (final Exception ex) {
                return null;
            }
        } catch (final Throwable t) {
            throw sneakyThrow(t);
        }
    }
    
    public String getRawInput() {
        return this.input;
    }
    
    @Nullable
    public String getTitle() {
        try {
            final long seed = 55187423788852L;
            return (String) ((Function) ReflectionHelper.findField(8954293696102528544L, seed).get(null)).apply(this.root);
        } catch (final Throwable t) {
            throw sneakyThrow(t);
        }
    }
    
    @Nullable
    public String getName() {
        try {
            final long seed = 113506951661541L;
            return (String) ((Function) ReflectionHelper.findField(-8892965096688761564L, seed).get(null)).apply(this.root);
        } catch (final Throwable t) {
            throw sneakyThrow(t);
        }
    }
    
    @Nullable
    public String getUrl() {
        try {
            final long seed = 21944740541585L;
            return (String) ((Function) ReflectionHelper.findField(-584957592197497549L, seed).get(null)).apply(this.root);
        } catch (final Throwable t) {
            throw sneakyThrow(t);
        }
    }
    
    @Nullable
    public String getDescription() {
        try {
            final long seed = 138706192612058L;
            return (String) ((Function) ReflectionHelper.findField(-5067833796443003527L, seed).get(null)).apply(this.root);
        } catch (final Throwable t) {
            throw sneakyThrow(t);
        }
    }
    
    @Nullable
    public String getCode() {
        try {
            final long seed = 44604576145330L;
            return (String) ((Function) ReflectionHelper.findField(-7150800621505002300L, seed).get(null)).apply(this.root);
        } catch (final Throwable t) {
            throw sneakyThrow(t);
        }
    }
    
    public boolean isEnabled() {
        try {
            final long seed = 25591455216638L;
            return Boolean.TRUE.equals(((Function) ReflectionHelper.findField(-1112476741885008111L, seed).get(null)).apply(this.root));
        } catch (final Throwable t) {
            throw sneakyThrow(t);
        }
    }
    
    public boolean isActive() {
        try {
            final long seed = 56460468625370L;
            return Boolean.TRUE.equals(((Function) ReflectionHelper.findField(2065957289400977861L, seed).get(null)).apply(this.root));
        } catch (final Throwable t) {
            throw sneakyThrow(t);
        }
    }
    
    @Nullable
    public String getLabel() {
        try {
            final long seed = 61973181703244L;
            return (String) ((Function) ReflectionHelper.findField(2827734953533701137L, seed).get(null)).apply(this.root);
        } catch (final Throwable t) {
            throw sneakyThrow(t);
        }
    }
    
    @Nullable
    public String getVersion() {
        try {
            final long seed = 111356968862291L;
            return (String) ((Function) ReflectionHelper.findField(-9142018218686318847L, seed).get(null)).apply(this.root);
        } catch (final Throwable t) {
            throw sneakyThrow(t);
        }
    }
    
    public int getCount() {
        final boolean check = CipherSession.isCheckMode();
        final Integer n = countReader.apply(this.root);
        if (check && n == null) {
            return 0;
        }
        return n;
    }
    
    @NotNull
    public Iterable<String> getTags() {
        try {
            final long seed = 26874281168562L;
            final Object[] args = ReflectionHelper.args(itemsReader.apply(this.root), ReflectionHelper.findField(-8232288507058085215L, seed).get(null));
            final Method method = ReflectionHelper.findMethod(-8232222618604439297L, seed);
            final Object mapped;
            try {
                mapped = method.invoke(null, args);
            } catch (final InvocationTargetException e) {
                throw e.getTargetException();
            }
            final Object[] filterArgs = ReflectionHelper.args(mapped, (Predicate<String>) Objects::nonNull);
            final Method filter = ReflectionHelper.findMethod(-8232100978027557183L, seed);
            try {
                return (Iterable<String>) filter.invoke(null, filterArgs);
            } catch (final InvocationTargetException e) {
                throw e.getTargetException();
            }
        } catch (final Throwable t) {
            throw sneakyThrow(t);
        }
    }
    
    @Nullable
    public LocalDate getDate(final String key) {
        try {
            final long seed = 70077051145246L;
            final Function function = (Function) ReflectionHelper.findField(-8111604034444802800L, seed).get(null);
            return (LocalDate) function.apply(this.findEntry(key));
        } catch (final Throwable t) {
            throw sneakyThrow(t);
        }
    }
    
    @Nullable
    public LocalDate getExpiryDate(final String key) {
        try {
            final long seed = 23802649369155L;
            final Function function = (Function) ReflectionHelper.findField(-2794682422921175512L, seed).get(null);
            return (LocalDate) function.apply(this.findEntry(key));
        } catch (final Throwable t) {
            throw sneakyThrow(t);
        }
    }
    
    public boolean hasFlag(final String key) {
        try {
            final long seed = 55877285581951L;
            final Boolean expected = Boolean.TRUE;
            final Function function = (Function) ReflectionHelper.findField(1660621701838167680L, seed).get(null);
            return expected.equals(function.apply(this.findEntry(key)));
        } catch (final Throwable t) {
            throw sneakyThrow(t);
        }
    }
    
    public boolean isExpired(final String key) {
        try {
            final long seed = 76184455008759L;
            final boolean skip = CipherSession.isSkipMode();
            final Map<String, JsonElement> entry = this.findEntry(key);
            final Object value;
            if (skip) {
                value = entry;
            } else {
                if (entry.isEmpty()) {
                    return true;
                }
                value = ((Function) ReflectionHelper.findField(-3277745543914957412L, seed).get(null)).apply(entry);
            }
            final LocalDate date = (LocalDate) value;
            final LocalDate today;
            if (skip) {
                today = date;
            } else {
                if (date == null) {
                    return false;
                }
                today = LocalDate.now();
            }
            final boolean before = date.isBefore(today);
            if (skip) {
                return before;
            }
            if (!before) {
                return false;
            }
            // the count field extends the date by that many extra days
            return date.plusDays(1 + this.getCount()).isBefore(today);
        } catch (final Throwable t) {
            throw sneakyThrow(t);
        }
    }
    
    public int parseIntField(final String key) {
        final long seed = 127603895507708L;
        final boolean check = CipherSession.isCheckMode();
        try {
            final String str = this.getFirstMatch(key, decodeString(417195810 - (char) -21578, 417195810 - (char) -30593, (int) seed));
            if (check && str == null) {
                return -1;
            }
            return Integer.parseInt(str);
        } catch (final NumberFormatException ex) {
            return -1;
        }
    }
    
    @Nullable
    public Boolean getBooleanField(final String key) {
        try {
            final long seed = 69373588557805L;
            final boolean skip = CipherSession.isSkipMode();
            final Map<String, JsonElement> entry = this.findEntry(key);
            final Map<String, JsonElement> nested = objectReader.apply(entry);
            final String text = (String) ((Function) ReflectionHelper.findField(5519270557029260839L, seed).get(null)).apply(nested);
            if (!skip && text == null) {
                return null;
            }
            return Boolean.parseBoolean(text);
        } catch (final Throwable t) {
            throw sneakyThrow(t);
        }
    }
    
    @Nullable
    public String getNestedString(final String key) {
        try {
            final long seed = 118934993137782L;
            final Map<String, JsonElement> entry = this.findEntry(key);
            final Map<String, JsonElement> nested = objectReader.apply(entry);
            return (String) ((Function) ReflectionHelper.findField(8287748827511167556L, seed).get(null)).apply(nested);
        } catch (final Throwable t) {
            throw sneakyThrow(t);
        }
    }
    
    @Nullable
    public String getFirstMatch(final String key, final String fieldName) {
        try {
            final long seed = 120055141965771L;
            final boolean check = CipherSession.isCheckMode();
            final Function function;
            String name = decodeString(-2078901270 - -(char) -15758, 2078901270 - (char) -12707, (int) seed);
            if (check && name.equals(fieldName)) {
                // the default field already has a prepared reader
                function = (Function) ReflectionHelper.findField(2071289253452263989L, seed).get(null);
            } else {
                if (check) {
                    name = fieldName;
                }
                function = stringField(name);
            }
            final Function nestedReader = (Function) ReflectionHelper.findField(2071186818221489007L, seed).get(null);
            final Map<String, JsonElement> entry = this.findEntry(key);
            return (String) function.apply((Map) nestedReader.apply(entry));
        } catch (final Throwable t) {
            throw sneakyThrow(t);
        }
    }
    
    @NotNull
    private Map<String, JsonElement> findEntry(final String key) {
        try {
            final long seed = 140668467019114L;
            final boolean check = CipherSession.isCheckMode();
            for (final Map<String, JsonElement> entry : itemsReader.apply(this.root)) {
                if (!check) {
                    return entry;
                }
                if (key.equals(((Function) ReflectionHelper.findField(-136956650627018375L, seed).get(null)).apply(entry))) {
                    return entry;
                }
            }
            return Collections.emptyMap();
        } catch (final Throwable t) {
            throw sneakyThrow(t);
        }
    }
    
    // Returns the payload text once its signature has been checked against the given certificate
    private static String decryptPayload(final String payload, final String signature, final String certificate, final boolean alternate) throws Exception {
        try {
            final long seed = 5117902585628L;
            final boolean skip = CipherSession.isSkipMode();
            final SignatureVerifier verifier = new SignatureVerifier();
            CertificatePathBuilder builder;
            if (alternate) {
                builder = (CertificatePathBuilder) ReflectionHelper.findField(-256299636272217541L, seed).get(null);
                if (skip) {
                    builder = (CertificatePathBuilder) ReflectionHelper.findField(-256269410085765417L, seed).get(null);
                }
            } else {
                builder = (CertificatePathBuilder) ReflectionHelper.findField(-256269410085765417L, seed).get(null);
            }
            final Object[] certificateArgs = ReflectionHelper.args(certificate);
            final Method decodeCertificate = ReflectionHelper.findMethod(-256153304162297654L, seed);
            final byte[] certificateBytes;
            try {
                certificateBytes = (byte[]) decodeCertificate.invoke(null, certificateArgs);
            } catch (final InvocationTargetException e) {
                throw e.getTargetException();
            }
            final Object[] buildArgs = ReflectionHelper.args(certificateBytes, Collections.emptySet(), false);
            final Method build = ReflectionHelper.findMethod(-158559939583584681L, seed);
            final CipherSession session;
            try {
                session = (CipherSession) build.invoke(builder, buildArgs);
            } catch (final InvocationTargetException e) {
                throw e.getTargetException();
            }
            final Object[] noArgs = ReflectionHelper.noArgs();
            final Method first = ReflectionHelper.findMethod(-158484152297607650L, seed);
            final Object firstResult;
            try {
                firstResult = first.invoke(session, noArgs);
            } catch (final InvocationTargetException e) {
                throw e.getTargetException();
            }
            final Object[] moreNoArgs = ReflectionHelper.noArgs();
            final Method second = ReflectionHelper.findMethod(-286100978596299291L, seed);
            final Object secondResult;
            try {
                secondResult = second.invoke(firstResult, moreNoArgs);
            } catch (final InvocationTargetException e) {
                throw e.getTargetException();
            }
            final Object[] initArgs = ReflectionHelper.args(secondResult);
            final Method init = ReflectionHelper.findMethod(-256073333611076871L, seed);
            try {
                init.invoke(verifier, initArgs);
            } catch (final InvocationTargetException e) {
                throw e.getTargetException();
            }
            final Object[] payloadArgs = ReflectionHelper.args(payload);
            final Method decodePayload = ReflectionHelper.findMethod(-256153304162297654L, seed);
            final byte[] payloadBytes;
            try {
                payloadBytes = (byte[]) decodePayload.invoke(null, payloadArgs);
            } catch (final InvocationTargetException e) {
                throw e.getTargetException();
            }
            final Object[] updateArgs = ReflectionHelper.args(payloadBytes, 0, payloadBytes.length);
            final Method update = ReflectionHelper.findMethod(-256022049486577307L, seed);
            try {
                update.invoke(verifier, updateArgs);
            } catch (final InvocationTargetException e) {
                throw e.getTargetException();
            }
            final Object[] signatureArgs = ReflectionHelper.args(signature);
            final Method decodeSignature = ReflectionHelper.findMethod(-256153304162297654L, seed);
            final byte[] signatureBytes;
            try {
                signatureBytes = (byte[]) decodeSignature.invoke(null, signatureArgs);
            } catch (final InvocationTargetException e) {
                throw e.getTargetException();
            }
            final Object[] verifyArgs = ReflectionHelper.args(signatureBytes);
            final Method verify = ReflectionHelper.findMethod(-255984906750831407L, seed);
            final boolean verified;
            try {
                verified = (Boolean) verify.invoke(verifier, verifyArgs);
            } catch (final InvocationTargetException e) {
                throw e.getTargetException();
            }
            if (verified) {
                return new String(payloadBytes, StandardCharsets.UTF_8);
            }
            throw new CertificatePathException(decodeString(-1698405060 + -(char) -31054, -1698405060 + -(char) -7147, (int) seed));
        } catch (final Throwable t) {
            throw sneakyThrow(t);
        }
    }
    
    private static Function<Map<String, JsonElement>, Integer> intField(final String s) {
        return fieldOf(s, (Function<JsonElement, Integer>) (element -> {
            final boolean skip = CipherSession.isSkipMode();
            if (!skip && !(element instanceof JsonPrimitive)) {
                return null;
            }
            final JsonPrimitive primitive = (JsonPrimitive) element;
            final int isString = primitive.isString() ? 1 : 0;
            if (skip) {
                return isString;
            }
            if (isString != 0) {
                return null;
            }
            try {
                return Integer.parseInt(primitive.getContent());
            }
            catch (final NumberFormatException ex) {
                return null;
            }
        }));
    }
    
    private static Function<Map<String, JsonElement>, String> stringField(final String s) {
        return fieldOf(s, (Function<JsonElement, String>) (element -> {
            final boolean skip = CipherSession.isSkipMode();
            if (!(element instanceof JsonPrimitive)) {
                return null;
            }
            if (!skip && !((JsonPrimitive) element).isString()) {
                return null;
            }
            return ((JsonPrimitive) element).getContent();
        }));
    }
    
    private static Function<Map<String, JsonElement>, Boolean> booleanField(final String s) {
        return fieldOf(s, (Function<JsonElement, Boolean>) (element -> {
            final boolean skip = CipherSession.isSkipMode();
            if (!skip && !(element instanceof JsonPrimitive)) {
                return null;
            }
            final JsonPrimitive primitive = (JsonPrimitive) element;
            final boolean isString = primitive.isString();
            if (skip) {
                return isString;
            }
            if (isString) {
                return null;
            }
            return Boolean.parseBoolean(primitive.getContent());
        }));
    }
    
    private static Function<Map<String, JsonElement>, LocalDate> dateField(final String s) {
        return fieldOf(s, (Function<JsonElement, LocalDate>) (element -> {
            final boolean check = CipherSession.isCheckMode();
            if (!(element instanceof JsonPrimitive)) {
                return null;
            }
            if (check && !((JsonPrimitive) element).isString()) {
                return null;
            }
            return parseDate(((JsonPrimitive) element).getContent());
        }));
    }
    
    @Nullable
    public static LocalDate parseDate(@NotNull final String s) {
        try {
            return LocalDate.parse(s);
        }
        catch (final DateTimeParseException ex) {
            return null;
        }
    }
    
    private static Function<Map<String, JsonElement>, Iterable<Map<String, JsonElement>>> objectListField(final String s) {
        return fieldOf(s, (Function<JsonElement, Iterable<Map<String, JsonElement>>>) (element -> {
            try {
                final long seed = 874970777715L;
                final boolean skip = CipherSession.isSkipMode();
                if (!skip && !(element instanceof JsonArray)) {
                    return Collections.emptyList();
                }
                final Object[] args = ReflectionHelper.args((JsonArray) element, (Function<JsonElement, JsonObject>) (item -> {
                    final boolean skipItem = CipherSession.isSkipMode();
                    if (!skipItem && !(item instanceof JsonObject)) {
                        return null;
                    }
                    return (JsonObject) item;
                }));
                final Method method = ReflectionHelper.findMethod(-8430635562313155010L, seed);
                final Object mapped;
                try {
                    mapped = method.invoke(null, args);
                } catch (final InvocationTargetException e) {
                    throw e.getTargetException();
                }
                final Object[] filterArgs = ReflectionHelper.args(mapped, (Predicate<Map>) Objects::nonNull);
                final Method filter = ReflectionHelper.findMethod(-8430549952464386048L, seed);
                try {
                    return (Iterable<Map<String, JsonElement>>) filter.invoke(null, filterArgs);
                } catch (final InvocationTargetException e) {
                    throw e.getTargetException();
                }
            } catch (final Throwable t) {
                throw sneakyThrow(t);
            }
        }));
    }
    
    private static <T> Function<Map<String, JsonElement>, T> fieldOf(final String s, final Function<JsonElement, T> function) {
        return map -> function.apply(map.get(s));
    }
    
    // Decodes the string table and builds the field readers
    static {
        try {
            final long seed = 125150028670662L;
            final String[] decoded = new String[24];
            int count = 0;
            String table = "";
            int tableLength = "".length();
            char partLength = '\u0015';
            int position = -1;
            int key = 98;
            boolean secondTable = false;
            while (true) {
                ++position;
                final char[] chars = table.substring(position, position + partLength).toCharArray();
                for (int i = 0; i < chars.length; ++i) {
                    int mask;
                    switch (i % 7) {
                        case 0: {
                            mask = 55;
                            break;
                        }
                        case 1: {
                            mask = 46;
                            break;
                        }
                        case 2: {
                            mask = 82;
                            break;
                        }
                        case 3: {
                            mask = 22;
                            break;
                        }
                        case 4: {
                            mask = 108;
                            break;
                        }
                        case 5: {
                            mask = 48;
                            break;
                        }
                        default: {
                            mask = 44;
                            break;
                        }
                    }
                    chars[i] = (char) (chars[i] ^ (key ^ mask));
                }
                decoded[count++] = new String(chars).intern();
                if ((position += partLength) < tableLength) {
                    // the next part starts with its own length
                    partLength = table.charAt(position);
                    continue;
                }
                if (secondTable) {
                    break;
                }
                table = "";
                tableLength = "".length();
                partLength = '\u000b';
                position = -1;
                key = 93;
                secondTable = true;
            }
            strings = decoded;
            stringCache = new String[24];
            final Object[] primaryArgs = ReflectionHelper.noArgs();
            final Method primaryFactory = ReflectionHelper.findMethod(-6507491433491424800L, seed);
            final CertificatePathBuilder primary;
            try {
                primary = (CertificatePathBuilder) primaryFactory.invoke(null, primaryArgs);
            } catch (final InvocationTargetException e) {
                throw e.getTargetException();
            }
            primaryKeys = primary;
            final Object[] fallbackArgs = ReflectionHelper.noArgs();
            final Method fallbackFactory = ReflectionHelper.findMethod(-6507289833872443297L, seed);
            final CertificatePathBuilder fallback;
            try {
                fallback = (CertificatePathBuilder) fallbackFactory.invoke(null, fallbackArgs);
            } catch (final InvocationTargetException e) {
                throw e.getTargetException();
            }
            fallbackKeys = fallback;
            titleReader = stringField(decodeString(-1023394560 - -19027, -1023394560 - -20133, (int) seed));
            nameReader = stringField(decodeString(-1023394560 - -19026, 1023394560 - (char) -22986, (int) seed));
            urlReader = stringField(decodeString(-1023394560 - -19037, 1023394560 - 31495, (int) seed));
            hashReader = stringField(decodeString(-1023394560 - -19036, 1023394560 - (char) -20646, (int) seed));
            typeReader = stringField(decodeString(-1023394560 - -19039, -1023394560 - -22350, (int) seed));
            flagReader = booleanField(decodeString(-1023394560 - -19038, -1023394560 - -(char) -32138, (int) seed));
            idReader = stringField(decodeString(-1023394560 - -19033, -1023394560 - -23544, (int) seed));
            versionReader = stringField(decodeString(-1023394560 - -19032, -1023394560 - -(char) -21813, (int) seed));
            countReader = intField(decodeString(-1023394560 - -19035, -1023394560 - -32700, (int) seed));
            enabledReader = booleanField(decodeString(-1023394560 - -19034, -1023394560 - -(char) -21018, (int) seed));
            itemsReader = objectListField(decodeString(-1023394560 - -19013, 1023394560 - (char) -26301, (int) seed));
            labelReader = stringField(decodeString(-1023394560 - -19012, 1023394560 - (char) -31090, (int) seed));
            startDateReader = dateField(decodeString(-1023394560 - -19015, 1023394560 - 32389, (int) seed));
            endDateReader = dateField(decodeString(-1023394560 - -19014, 1023394560 - 20930, (int) seed));
            activeReader = booleanField(decodeString(-1023394560 - -19009, -1023394560 - -(char) -27792, (int) seed));
            objectReader = fieldOf(decodeString(-1023394560 - -19008, -1023394560 - -28803, (int) seed), (Function<JsonElement, Map<String, JsonElement>>) (element -> {
                final boolean skip = CipherSession.isSkipMode();
                if (!skip && !(element instanceof JsonObject)) {
                    return Collections.emptyMap();
                }
                return (JsonObject) element;
            }));
            codeReader = stringField(decodeString(-1023394560 - -19025, 1023394560 - (char) -18868, (int) seed));
            keyReader = stringField(decodeString(-1023394560 - -19011, 1023394560 - (char) -30244, (int) seed));
            valueReader = stringField(decodeString(-1023394560 - -19010, -1023394560 - -(char) -32644, (int) seed));
        } catch (final Throwable t) {
            throw sneakyThrow(t);
        }
    }
    
    // Decodes one entry of the string table and caches the result
    private static String decodeString(final int id, final int key, final int seed) {
        final int index = (id ^ seed ^ 0x2193) & 0xFFFF;
        if (SignedJsonPayload.stringCache[index] == null) {
            final char[] chars = SignedJsonPayload.strings[index].toCharArray();
            int shift = 0;
            switch (chars[0] & 0xFF) {
                case 0: {
                    shift = 120;
                    break;
                }
                case 1: {
                    shift = 242;
                    break;
                }
                case 2: {
                    shift = 130;
                    break;
                }
                case 3: {
                    shift = 47;
                    break;
                }
                case 4: {
                    shift = 190;
                    break;
                }
                case 5: {
                    shift = 162;
                    break;
                }
                case 6: {
                    shift = 169;
                    break;
                }
                case 7: {
                    shift = 254;
                    break;
                }
                case 8: {
                    shift = 203;
                    break;
                }
                case 9: {
                    shift = 230;
                    break;
                }
                case 10: {
                    shift = 160;
                    break;
                }
                case 11: {
                    shift = 89;
                    break;
                }
                case 12: {
                    shift = 232;
                    break;
                }
                case 13: {
                    shift = 171;
                    break;
                }
                case 14: {
                    shift = 62;
                    break;
                }
                case 15: {
                    shift = 252;
                    break;
                }
                case 16: {
                    shift = 212;
                    break;
                }
                case 17: {
                    shift = 194;
                    break;
                }
                case 18: {
                    shift = 139;
                    break;
                }
                case 19: {
                    shift = 65;
                    break;
                }
                case 20: {
                    shift = 81;
                    break;
                }
                case 21: {
                    shift = 70;
                    break;
                }
                case 22: {
                    shift = 9;
                    break;
                }
                case 23: {
                    shift = 104;
                    break;
                }
                case 24: {
                    shift = 37;
                    break;
                }
                case 25: {
                    shift = 117;
                    break;
                }
                case 26: {
                    shift = 12;
                    break;
                }
                case 27: {
                    shift = 233;
                    break;
                }
                case 28: {
                    shift = 30;
                    break;
                }
                case 29: {
                    shift = 34;
                    break;
                }
                case 30: {
                    shift = 67;
                    break;
                }
                case 31: {
                    shift = 95;
                    break;
                }
                case 32: {
                    shift = 133;
                    break;
                }
                case 33: {
                    shift = 220;
                    break;
                }
                case 34: {
                    shift = 136;
                    break;
                }
                case 35: {
                    shift = 80;
                    break;
                }
                case 36: {
                    shift = 68;
                    break;
                }
                case 37: {
                    shift = 87;
                    break;
                }
                case 38: {
                    shift = 238;
                    break;
                }
                case 39: {
                    shift = 27;
                    break;
                }
                case 40: {
                    shift = 174;
                    break;
                }
                case 41: {
                    shift = 64;
                    break;
                }
                case 42: {
                    shift = 24;
                    break;
                }
                case 43: {
                    shift = 156;
                    break;
                }
                case 44: {
                    shift = 119;
                    break;
                }
                case 45: {
                    shift = 13;
                    break;
                }
                case 46: {
                    shift = 163;
                    break;
                }
                case 47: {
                    shift = 193;
                    break;
                }
                case 48: {
                    shift = 244;
                    break;
                }
                case 49: {
                    shift = 132;
                    break;
                }
                case 50: {
                    shift = 43;
                    break;
                }
                case 51: {
                    shift = 173;
                    break;
                }
                case 52: {
                    shift = 143;
                    break;
                }
                case 53: {
                    shift = 151;
                    break;
                }
                case 54: {
                    shift = 58;
                    break;
                }
                case 55: {
                    shift = 222;
                    break;
                }
                case 56: {
                    shift = 184;
                    break;
                }
                case 57: {
                    shift = 26;
                    break;
                }
                case 58: {
                    shift = 53;
                    break;
                }
                case 59: {
                    shift = 108;
                    break;
                }
                case 60: {
                    shift = 60;
                    break;
                }
                case 61: {
                    shift = 246;
                    break;
                }
                case 62: {
                    shift = 4;
                    break;
                }
                case 63: {
                    shift = 74;
                    break;
                }
                case 64: {
                    shift = 223;
                    break;
                }
                case 65: {
                    shift = 243;
                    break;
                }
                case 66: {
                    shift = 181;
                    break;
                }
                case 67: {
                    shift = 206;
                    break;
                }
                case 68: {
                    shift = 59;
                    break;
                }
                case 69: {
                    shift = 36;
                    break;
                }
                case 70: {
                    shift = 115;
                    break;
                }
                case 71: {
                    shift = 46;
                    break;
                }
                case 72: {
                    shift = 255;
                    break;
                }
                case 73: {
                    shift = 84;
                    break;
                }
                case 74: {
                    shift = 50;
                    break;
                }
                case 75: {
                    shift = 191;
                    break;
                }
                case 76: {
                    shift = 51;
                    break;
                }
                case 77: {
                    shift = 69;
                    break;
                }
                case 78: {
                    shift = 183;
                    break;
                }
                case 79: {
                    shift = 91;
                    break;
                }
                case 80: {
                    shift = 247;
                    break;
                }
                case 81: {
                    shift = 240;
                    break;
                }
                case 82: {
                    shift = 101;
                    break;
                }
                case 83: {
                    shift = 170;
                    break;
                }
                case 84: {
                    shift = 204;
                    break;
                }
                case 85: {
                    shift = 63;
                    break;
                }
                case 86: {
                    shift = 167;
                    break;
                }
                case 87: {
                    shift = 55;
                    break;
                }
                case 88: {
                    shift = 166;
                    break;
                }
                case 89: {
                    shift = 208;
                    break;
                }
                case 90: {
                    shift = 180;
                    break;
                }
                case 91: {
                    shift = 77;
                    break;
                }
                case 92: {
                    shift = 42;
                    break;
                }
                case 93: {
                    shift = 122;
                    break;
                }
                case 94: {
                    shift = 142;
                    break;
                }
                case 95: {
                    shift = 125;
                    break;
                }
                case 96: {
                    shift = 109;
                    break;
                }
                case 97: {
                    shift = 94;
                    break;
                }
                case 98: {
                    shift = 179;
                    break;
                }
                case 99: {
                    shift = 196;
                    break;
                }
                case 100: {
                    shift = 237;
                    break;
                }
                case 101: {
                    shift = 217;
                    break;
                }
                case 102: {
                    shift = 149;
                    break;
                }
                case 103: {
                    shift = 11;
                    break;
                }
                case 104: {
                    shift = 145;
                    break;
                }
                case 105: {
                    shift = 123;
                    break;
                }
                case 106: {
                    shift = 177;
                    break;
                }
                case 107: {
                    shift = 175;
                    break;
                }
                case 108: {
                    shift = 2;
                    break;
                }
                case 109: {
                    shift = 21;
                    break;
                }
                case 110: {
                    shift = 231;
                    break;
                }
                case 111: {
                    shift = 147;
                    break;
                }
                case 112: {
                    shift = 182;
                    break;
                }
                case 113: {
                    shift = 121;
                    break;
                }
                case 114: {
                    shift = 107;
                    break;
                }
                case 115: {
                    shift = 215;
                    break;
                }
                case 116: {
                    shift = 6;
                    break;
                }
                case 117: {
                    shift = 213;
                    break;
                }
                case 118: {
                    shift = 76;
                    break;
                }
                case 119: {
                    shift = 153;
                    break;
                }
                case 120: {
                    shift = 48;
                    break;
                }
                case 121: {
                    shift = 105;
                    break;
                }
                case 122: {
                    shift = 52;
                    break;
                }
                case 123: {
                    shift = 236;
                    break;
                }
                case 124: {
                    shift = 201;
                    break;
                }
                case 125: {
                    shift = 144;
                    break;
                }
                case 126: {
                    shift = 19;
                    break;
                }
                case 127: {
                    shift = 249;
                    break;
                }
                case 128: {
                    shift = 0;
                    break;
                }
                case 129: {
                    shift = 78;
                    break;
                }
                case 130: {
                    shift = 197;
                    break;
                }
                case 131: {
                    shift = 155;
                    break;
                }
                case 132: {
                    shift = 124;
                    break;
                }
                case 133: {
                    shift = 83;
                    break;
                }
                case 134: {
                    shift = 195;
                    break;
                }
                case 135: {
                    shift = 71;
                    break;
                }
                case 136: {
                    shift = 5;
                    break;
                }
                case 137: {
                    shift = 79;
                    break;
                }
                case 138: {
                    shift = 148;
                    break;
                }
                case 139: {
                    shift = 44;
                    break;
                }
                case 140: {
                    shift = 128;
                    break;
                }
                case 141: {
                    shift = 61;
                    break;
                }
                case 142: {
                    shift = 22;
                    break;
                }
                case 143: {
                    shift = 20;
                    break;
                }
                case 144: {
                    shift = 131;
                    break;
                }
                case 145: {
                    shift = 186;
                    break;
                }
                case 146: {
                    shift = 8;
                    break;
                }
                case 147: {
                    shift = 198;
                    break;
                }
                case 148: {
                    shift = 157;
                    break;
                }
                case 149: {
                    shift = 75;
                    break;
                }
                case 150: {
                    shift = 73;
                    break;
                }
                case 151: {
                    shift = 129;
                    break;
                }
                case 152: {
                    shift = 150;
                    break;
                }
                case 153: {
                    shift = 18;
                    break;
                }
                case 154: {
                    shift = 164;
                    break;
                }
                case 155: {
                    shift = 25;
                    break;
                }
                case 156: {
                    shift = 17;
                    break;
                }
                case 157: {
                    shift = 241;
                    break;
                }
                case 158: {
                    shift = 54;
                    break;
                }
                case 159: {
                    shift = 45;
                    break;
                }
                case 160: {
                    shift = 7;
                    break;
                }
                case 161: {
                    shift = 229;
                    break;
                }
                case 162: {
                    shift = 1;
                    break;
                }
                case 163: {
                    shift = 66;
                    break;
                }
                case 164: {
                    shift = 189;
                    break;
                }
                case 165: {
                    shift = 137;
                    break;
                }
                case 166: {
                    shift = 251;
                    break;
                }
                case 167: {
                    shift = 158;
                    break;
                }
                case 168: {
                    shift = 103;
                    break;
                }
                case 169: {
                    shift = 210;
                    break;
                }
                case 170: {
                    shift = 85;
                    break;
                }
                case 171: {
                    shift = 154;
                    break;
                }
                case 172: {
                    shift = 99;
                    break;
                }
                case 173: {
                    shift = 199;
                    break;
                }
                case 174: {
                    shift = 216;
                    break;
                }
                case 175: {
                    shift = 38;
                    break;
                }
                case 176: {
                    shift = 111;
                    break;
                }
                case 177: {
                    shift = 161;
                    break;
                }
                case 178: {
                    shift = 15;
                    break;
                }
                case 179: {
                    shift = 185;
                    break;
                }
                case 180: {
                    shift = 209;
                    break;
                }
                case 181: {
                    shift = 92;
                    break;
                }
                case 182: {
                    shift = 211;
                    break;
                }
                case 183: {
                    shift = 205;
                    break;
                }
                case 184: {
                    shift = 49;
                    break;
                }
                case 185: {
                    shift = 172;
                    break;
                }
                case 186: {
                    shift = 135;
                    break;
                }
                case 187: {
                    shift = 57;
                    break;
                }
                case 188: {
                    shift = 188;
                    break;
                }
                case 189: {
                    shift = 116;
                    break;
                }
                case 190: {
                    shift = 3;
                    break;
                }
                case 191: {
                    shift = 102;
                    break;
                }
                case 192: {
                    shift = 218;
                    break;
                }
                case 193: {
                    shift = 214;
                    break;
                }
                case 194: {
                    shift = 207;
                    break;
                }
                case 195: {
                    shift = 96;
                    break;
                }
                case 196: {
                    shift = 141;
                    break;
                }
                case 197: {
                    shift = 40;
                    break;
                }
                case 198: {
                    shift = 250;
                    break;
                }
                case 199: {
                    shift = 200;
                    break;
                }
                case 200: {
                    shift = 114;
                    break;
                }
                case 201: {
                    shift = 100;
                    break;
                }
                case 202: {
                    shift = 192;
                    break;
                }
                case 203: {
                    shift = 16;
                    break;
                }
                case 204: {
                    shift = 98;
                    break;
                }
                case 205: {
                    shift = 187;
                    break;
                }
                case 206: {
                    shift = 176;
                    break;
                }
                case 207: {
                    shift = 97;
                    break;
                }
                case 208: {
                    shift = 159;
                    break;
                }
                case 209: {
                    shift = 219;
                    break;
                }
                case 210: {
                    shift = 112;
                    break;
                }
                case 211: {
                    shift = 41;
                    break;
                }
                case 212: {
                    shift = 138;
                    break;
                }
                case 213: {
                    shift = 239;
                    break;
                }
                case 214: {
                    shift = 31;
                    break;
                }
                case 215: {
                    shift = 126;
                    break;
                }
                case 216: {
                    shift = 221;
                    break;
                }
                case 217: {
                    shift = 227;
                    break;
                }
                case 218: {
                    shift = 202;
                    break;
                }
                case 219: {
                    shift = 248;
                    break;
                }
                case 220: {
                    shift = 88;
                    break;
                }
                case 221: {
                    shift = 82;
                    break;
                }
                case 222: {
                    shift = 234;
                    break;
                }
                case 223: {
                    shift = 14;
                    break;
                }
                case 224: {
                    shift = 165;
                    break;
                }
                case 225: {
                    shift = 140;
                    break;
                }
                case 226: {
                    shift = 39;
                    break;
                }
                case 227: {
                    shift = 35;
                    break;
                }
                case 228: {
                    shift = 23;
                    break;
                }
                case 229: {
                    shift = 110;
                    break;
                }
                case 230: {
                    shift = 245;
                    break;
                }
                case 231: {
                    shift = 113;
                    break;
                }
                case 232: {
                    shift = 56;
                    break;
                }
                case 233: {
                    shift = 29;
                    break;
                }
                case 234: {
                    shift = 28;
                    break;
                }
                case 235: {
                    shift = 226;
                    break;
                }
                case 236: {
                    shift = 118;
                    break;
                }
                case 237: {
                    shift = 168;
                    break;
                }
                case 238: {
                    shift = 224;
                    break;
                }
                case 239: {
                    shift = 146;
                    break;
                }
                case 240: {
                    shift = 127;
                    break;
                }
                case 241: {
                    shift = 228;
                    break;
                }
                case 242: {
                    shift = 152;
                    break;
                }
                case 243: {
                    shift = 33;
                    break;
                }
                case 244: {
                    shift = 93;
                    break;
                }
                case 245: {
                    shift = 90;
                    break;
                }
                case 246: {
                    shift = 32;
                    break;
                }
                case 247: {
                    shift = 253;
                    break;
                }
                case 248: {
                    shift = 225;
                    break;
                }
                case 249: {
                    shift = 86;
                    break;
                }
                case 250: {
                    shift = 134;
                    break;
                }
                case 251: {
                    shift = 72;
                    break;
                }
                case 252: {
                    shift = 10;
                    break;
                }
                case 253: {
                    shift = 235;
                    break;
                }
                case 254: {
                    shift = 106;
                    break;
                }
                default: {
                    shift = 178;
                    break;
                }
            }
            final int mixed = key ^ seed;
            int evenKey = (mixed & 0xFF) - shift;
            if (evenKey < 0) {
                evenKey += 256;
            }
            int oddKey = ((mixed & 0xFFFF) >>> 8) - shift;
            if (oddKey < 0) {
                oddKey += 256;
            }
            for (int i = 0; i < chars.length; ++i) {
                if (i % 2 == 0) {
                    chars[i] ^= evenKey;
                    evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[i]) & 0xFF;
                }
                else {
                    chars[i] ^= oddKey;
                    oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[i]) & 0xFF;
                }
            }
            SignedJsonPayload.stringCache[index] = new String(chars).intern();
        }
        return SignedJsonPayload.stringCache[index];
    }
    
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
        throw (T) thrown;
    }
}
