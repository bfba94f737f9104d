// Stand-in for the Play Billing client's consume parameters: the purchase token.
package d1;

public final class d_2 {
    public final String token;

    private d_2(String token) {
        this.token = token;
    }

    public static Builder b() {
        return new Builder();
    }

    public static final class Builder {
        private String token;

        public Builder b(String token) {
            this.token = token;
            return this;
        }

        public d_2 a() {
            return new d_2(token);
        }
    }
}
