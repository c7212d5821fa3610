/*
 * Maps one entry of a behavior, which has a name, a rule, a time rule and the actions it owns. The
 * time rule is persisted as XML in temporal_rule and mirrored by a transient parsed TemporalRule.
 * The setters, the load callback and the save callback keep the two forms in step.
 */
package com.ro.lib.marketing.entity;

import com.ro.lib.data.BaseEntity;
import com.ro.lib.util.temporal.TemporalRule;
import com.ro.lib.util.temporal.TemporalRuleXmlParser;

import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.PostLoad;
import javax.persistence.PrePersist;
import javax.persistence.PreUpdate;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.hibernate.annotations.GenericGenerator;
import org.hibernate.annotations.LazyCollection;
import org.hibernate.annotations.LazyCollectionOption;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

@Entity
@Table(name = "mktg_behavior_entry", schema = "commdb") 
@GenericGenerator(name = "IdGenerator", strategy = "com.ro.lib.data.IdGenerator")

@Data
@EqualsAndHashCode(exclude = { "behavior", "temporalRuleXml", "temporalRule", "actions" })
@ToString(exclude = "behavior")
public class BehaviorEntryEntity extends BaseEntity {
	@Id
	@Column(name = "behavior_entry_id")
	@GeneratedValue(generator = "IdGenerator")
	private long id;

	// Because behavior_id is not updatable, moving a saved entry to another behavior is never
	// written by an update.
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "behavior_id", updatable = false)
	protected BehaviorEntity behavior;

	@Column(name = "name")
	protected String name;

	@Column(name = "rule")
	protected String rule;

	@Column(name = "temporal_rule", columnDefinition = "TEXT NOT NULL")
	protected String temporalRuleXml;

	@Transient
	protected TemporalRule temporalRule;

	// Actions load eagerly and are saved with the entry. Removing an action from this list deletes
	// its row.
	@OneToMany(mappedBy = "behaviorEntry", orphanRemoval = true, cascade = { CascadeType.ALL })
	@LazyCollection(LazyCollectionOption.FALSE)
	private List<BehaviorActionEntity> actions;

	public BehaviorActionEntity getAction(long id) {
		for (BehaviorActionEntity action : actions)
			if (action.getId() == id)
				return action;
		return null;
	}

	@PostLoad
	public void postLoad() {
		// Rebuilds the transient rule from the stored XML each time the entry is loaded, since the
		// rule itself is never persisted.
		temporalRule = TemporalRuleXmlParser.instance.parseTemporalRulesXml(temporalRuleXml);
	}

	// A non-null XML value is reparsed into the rule. Null clears only the XML and leaves the
	// previously parsed rule in place.
	public void setTemporalRuleXml(String temporalRuleXml) {
		this.temporalRuleXml = temporalRuleXml;
		if (temporalRuleXml != null)
			this.temporalRule = TemporalRuleXmlParser.instance.parseTemporalRulesXml(this.temporalRuleXml);
	}

	// Works in the opposite direction: a non-null rule is serialized with toXML, while null clears
	// only the rule.
	public void setTemporalRule(TemporalRule temporalRule) {
		this.temporalRule = temporalRule;
		if (temporalRule != null)
			this.temporalRuleXml = temporalRule.toXML();
	}

	// Runs the base class hook first and then reparses the XML before each insert and update, so
	// the transient rule matches what is written.
	@Override
	@PrePersist
	@PreUpdate
	public void prePersist() {
		super.prePersist();
		if (temporalRuleXml != null)
			temporalRule = TemporalRuleXmlParser.instance.parseTemporalRulesXml(temporalRuleXml);
	}
}
