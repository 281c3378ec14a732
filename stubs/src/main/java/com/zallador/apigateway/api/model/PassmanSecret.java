// Stand-in for the maker's gateway API model: a secret kept in the password manager and referenced by handle.
package com.zallador.apigateway.api.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.deser.std.StdDeserializer;
import com.zallador.apigateway.api.model.alias.SecretsStore;

import java.io.IOException;

/**
 * A secret referenced by its password-manager handle (the mask), plus the clear value once it has
 * been read from a secrets store. JSON holds only the handle: {@code {"handle": "<handle>"}} or just
 * {@code "<handle>"}; the clear value is never written.
 */
@JsonDeserialize(using = PassmanSecret.PassmanSecretDeserializer.class)
public class PassmanSecret {

    private final MaskHandle maskHandle;

    private final String cachedSecret;

    /**
     * A secret with the handle of the given mask and the given clear value.
     */
    public PassmanSecret(PassmanSecret mask, String secret) {
        this(mask == null ? new MaskHandle(null) : mask.maskHandle, secret);
    }

    private PassmanSecret(MaskHandle maskHandle, String cachedSecret) {
        this.maskHandle = maskHandle;
        this.cachedSecret = cachedSecret;
    }

    @JsonIgnore
    public MaskHandle getMaskHandle() {
        return maskHandle;
    }

    /**
     * The clear value, or null while it has not been read from a secrets store.
     */
    @JsonIgnore
    public String getCachedSecret() {
        return cachedSecret;
    }

    @JsonProperty("handle")
    private String handle() {
        return maskHandle.handle;
    }

    /**
     * The password-manager handle a secret is stored under.
     */
    public static final class MaskHandle {

        public final String handle;

        private MaskHandle(String handle) {
            this.handle = handle;
        }
    }

    /**
     * Reads a secret from its handle and, when a secrets store is set for the current thread,
     * fills in the clear value from that store. A store that fails leaves the clear value unset.
     */
    public static class PassmanSecretDeserializer extends StdDeserializer<PassmanSecret> {

        private static final long serialVersionUID = 1L;

        /**
         * The secrets store of the current thread; a thread without one reads no clear values.
         */
        public static ThreadLocal<SecretsStore> secretsStore = new ThreadLocal<>();

        public PassmanSecretDeserializer() {
            super(PassmanSecret.class);
        }

        @Override
        public PassmanSecret deserialize(JsonParser parser, DeserializationContext context) throws IOException {
            JsonNode node = parser.readValueAsTree();
            String handle = null;
            if (node != null && node.isTextual()) {
                handle = node.asText();
            } else if (node != null && node.hasNonNull("handle")) {
                handle = node.get("handle").asText();
            }
            return new PassmanSecret(new MaskHandle(handle), readSecret(handle));
        }

        private static String readSecret(String handle) {
            ThreadLocal<SecretsStore> holder = secretsStore;
            SecretsStore store = holder == null ? null : holder.get();
            if (handle == null || store == null) {
                return null;
            }
            try {
                return store.getReader().readSecret(handle);
            } catch (RuntimeException e) {
                return null;
            }
        }
    }
}
