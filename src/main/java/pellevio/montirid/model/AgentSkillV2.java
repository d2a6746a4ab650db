/*
 * Holds one skill of a version-two agent, a name and a level read from lowercase keys; AgentV2
 * builds one for each element of its skills array.
 */
package pellevio.montirid.model;

import com.google.gson.annotations.Expose;

import org.json.JSONException;

public class AgentSkillV2 extends GsonObject {

    @Expose
    public String name;

    @Expose
    public String level;

    public AgentSkillV2() {
    }

    public AgentSkillV2(JSON json) throws JSONException, IncompleteException {
        this.name = json.getString("name", false);
        this.level = json.getString("level", false);
    }
}
