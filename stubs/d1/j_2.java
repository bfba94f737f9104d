// Stand-in for the Play Billing client's query-purchases parameters: the product type.
package d1;

public final class j_2 {
    public final String type;

    private j_2(String type) {
        this.type = type;
    }

    public static Builder a() {
        return new Builder();
    }

    public static final class Builder {
        private String type;

        public Builder b(String type) {
            this.type = type;
            return this;
        }

        public j_2 a() {
            return new j_2(type);
        }
    }
}
