package br.welvora.app.rest.entities;

import com.google.gson.annotations.SerializedName;
import org.codehaus.jackson.annotate.JsonProperty;

public class LeadInfoJson {
    public String nome;
    public String email;
    public String celular;
    
    public String empresa;
    /**
     * Public fields serialize under their own names; role and condoSize go out under the
     * hyphenated keys (Gson reads the field annotations, Jackson the getters').
     */
    public String token_rdstation = "YOUR_RDSTATION_TOKEN";
    public String identificador = "app-para-condominio-mobile";
    @SerializedName("eu-sou")
    private String role;
    @SerializedName("tamanho-do-condominio")
    private String condoSize;
    
    
    public LeadInfoJson() {
    
    }
    
    public void setRole(String role) {
        this.role = role;
    }
    
    public void setCondoSize(String condoSize) {
        this.condoSize = condoSize;
    }
    
    /**
     * Sends the value under the hyphenated key instead of the field name.
     */
    @JsonProperty("eu-sou")
    public String getRole() {
        return this.role;
    }
    
    @JsonProperty("tamanho-do-condominio")
    public String getCondoSize() {
        return this.condoSize;
    }
}
