package displaytoken;

/** Token request types for signing a display in. */
public class DisplayTokenData {

    /** Body that signs a display in: the code the display shows, and the user name and password it is to keep. */
    public static class TokenRequest {
        private String code;
        private String username;
        private String password;

        public String getCode() {
            return code;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public String getUsername() {
            return username;
        }

        public void setUsername(String username) {
            this.username = username;
        }

        public String getPassword() {
            return password;
        }

        public void setPassword(String password) {
            this.password = password;
        }
    }
}
