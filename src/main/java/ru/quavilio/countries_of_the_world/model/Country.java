/*
 * Holds one country's reference data as plain strings: the name and image inherited from
 * BaseModel, plus full name, emblem, continent, capital, language, government, territory,
 * population, density, currency, domain, phone code and coordinates. It does no parsing,
 * formatting or validation, so every value comes back exactly as it was passed to the constructor
 * or a setter. Instances are Serializable through BaseModel.
 */
package ru.quavilio.countries_of_the_world.model;

public class Country extends BaseModel {

    /**
     * getImage, getName, setImage and setName implement BaseModel's accessors over fields declared
     * in BaseModel rather than in this class.
     */
    @Override
    public String getImage() {
        return image;
    }

    @Override
    public String getName() {
        return name;
    }

    public String getCapital() {
        return capital;
    }

    public String getContinent() {
        return continent;
    }

    public String getCoordinates() {
        return coordinates;
    }

    public String getCurrency() {
        return currency;
    }

    public String getDomain() {
        return domain;
    }

    public String getEmblem() {
        return emblem;
    }

    public String getFull_name() {
        return full_name;
    }

    public String getGovernment() {
        return government;
    }

    public String getLanguage() {
        return language;
    }

    /**
     * Population and density are kept as strings, so any numeric use or display formatting is left
     * to the caller.
     */
    public String getPop_density() {
        return pop_density;
    }

    public String getPops() {
        return pops;
    }

    public String getTel_code() {
        return tel_code;
    }

    public String getTerritory() {
        return territory;
    }

    public void setCapital(String capital) {
        this.capital = capital;
    }

    public void setContinent(String continent) {
        this.continent = continent;
    }

    public void setCoordinates(String coordinates) {
        this.coordinates = coordinates;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public void setEmblem(String emblem) {
        this.emblem = emblem;
    }

    public void setFull_name(String full_name) {
        this.full_name = full_name;
    }

    public void setGovernment(String government) {
        this.government = government;
    }


    @Override
    public void setImage(String image) {
        this.image = image;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    public void setPop_density(String pop_density) {
        this.pop_density = pop_density;
    }

    public void setPops(String pops) {
        this.pops = pops;
    }

    public void setTel_code(String tel_code) {
        this.tel_code = tel_code;
    }

    public void setTerritory(String territory) {
        this.territory = territory;
    }

    /**
     * If this value changes, Country objects serialized earlier fail to deserialize with
     * InvalidClassException.
     */
    static final long serialVersionUID = 14514L;

    private String full_name;

    private String emblem;

    private String continent;

    private String capital;

    private String language;

    private String government;

    private String territory;

    private String pops;

    private String pop_density;

    private String currency;

    private String domain;

    private String tel_code;

    private String coordinates;

    /**
     * All fifteen parameters are Strings, so the compiler cannot catch two arguments passed in the
     * wrong order; each one is stored as given, and null is accepted.
     */
    public Country(String name,
                   String image,
                   String full_name,
                   String emblem,
                   String continent,
                   String capital,
                   String language,
                   String government,
                   String territory,
                   String pops,
                   String pop_density,
                   String currency,
                   String domain,
                   String tel_code,
                   String coordinates) {

        this.name = name;
        this.image = image;
        this.full_name = full_name;
        this.emblem = emblem;
        this.continent = continent;
        this.capital = capital;
        this.language = language;
        this.government = government;
        this.territory = territory;
        this.pops = pops;
        this.pop_density = pop_density;
        this.currency = currency;
        this.domain = domain;
        this.tel_code = tel_code;
        this.coordinates = coordinates;
    }
}
