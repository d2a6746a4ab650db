/*
 * Parses a version-two agent from lowercase keys and builds an AgentSkillV2 for each element of
 * the optional skills array, keeping them in arrival order.
 */
package pellevio.montirid.model;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;

import org.json.JSONException;

public class AgentV2 extends GsonObject {

    @Expose
    public String code;

    @Expose
    public String name;

    @Expose
    public String phone;

    @Expose
    public Boolean suspended;

    /**
     * Initialized here so skills is an empty list, never null, when the JSON has no skills array.
     */
    @Expose
    public ArrayList<AgentSkillV2> skills = new ArrayList<>();

    public AgentV2() {
    }

    public AgentV2(JSON json) throws JSONException, IncompleteException {
        this.code = json.getString("code", false);
        this.name = json.getString("name", false);
        this.phone = json.getString("phone", false);
        this.suspended = json.getBoolean("suspended", false);

        // Only this false-form result is null-checked, and a null result skips the loop.
        JSON jsonSkills[] = json.getArray("skills", false);
        if (null != jsonSkills) {
            for (JSON jsonSkill : jsonSkills) {
                AgentSkillV2 agentSkill = new AgentSkillV2(jsonSkill);
                this.skills.add(agentSkill);
            }
        }
    }
}
