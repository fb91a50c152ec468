#!/usr/bin/env python3
"""Stand-in for the AI agent, the separate GPU program that trains and runs the AI security policies
(it cannot be had here). Like the real one it talks only to Elasticsearch, where the server reads it:

- every 5 s it writes its host to <prefix>_ai_agent (id = host name, with last_hit_time and startup_time);
- it starts a worker <host>__<policy_id> in <prefix>_ai_agent_worker for each policy of
  <prefix>_ai_security_policy in status "init" (type = the policy's job, status running), sets the policy
  "running" and beats the worker's last_hit_time until the server sets the worker to "stop";
- a worker of type "evaluate" scores its policy's new transactions in <prefix>_tx_*: ai_score -10 when the
  field of the policy's abnormal data set holds one of the set's values, else 1.

Usage: python3 stubs/ai_agent.py [prefix [host]]   (ELASTICSEARCH_HTTP_HOSTS, default http://127.0.0.1:9200)
Stopped (Ctrl-C), its workers stop beating; 20 s later the server's AiCheckJobs stops them and their policies.
"""
import json, os, socket, sys, time, urllib.request

ES = os.environ.get("ELASTICSEARCH_HTTP_HOSTS", "http://127.0.0.1:9200").split(",")[0].rstrip("/")
PREFIX = sys.argv[1] if len(sys.argv) > 1 else os.environ.get("ELASTICSEARCH_INDEX_PREFIX", "seculogic")
HOST = sys.argv[2] if len(sys.argv) > 2 else socket.gethostname()


def es(method, path, body=None):
    req = urllib.request.Request(ES + path, method=method, headers={"Content-Type": "application/json"},
                                 data=None if body is None else json.dumps(body).encode())
    try:
        with urllib.request.urlopen(req) as r:
            return json.load(r)
    except urllib.error.HTTPError as e:
        return {"error": e.code}


def hits(index, query=None):
    r = es("POST", "/%s_%s/_search?size=9999" % (PREFIX, index), {"query": query or {"match_all": {}}})
    return r.get("hits", {}).get("hits", [])


def score(policy):
    """Marks the policy's unscored transactions: -10 on a value of its abnormal data set, 1 otherwise."""
    domains = policy.get("domain_name") or []
    domains = [d.replace(":", "_") for d in (domains if isinstance(domains, list) else [domains])]  # as transactions store them
    base = [{"terms": {"domain_name.keyword": domains}}]
    unscored = {"must_not": [{"exists": {"field": "ai_score"}}]}
    masters = hits("ai_abnormal_master", {"term": {"data_set_name.keyword": policy.get("abnormal_data_set_name", "")}})
    if masters:
        field = masters[0]["_source"]["fields"]
        values = [h["_source"]["value"] for h in hits("ai_abnormal_data_" + masters[0]["_source"]["data_set_name"])]
        bad = [{"wildcard": {field: "*%s*" % v}} for v in values]
        if bad:
            mark(dict(unscored, filter=base, should=bad, minimum_should_match=1), -10)
    mark(dict(unscored, filter=base), 1)


def mark(boolq, value):
    es("POST", "/%s_tx_*/_update_by_query?conflicts=proceed&refresh=true" % PREFIX,
       {"query": {"bool": boolq}, "script": {"lang": "painless", "source": "ctx._source.ai_score = params.v",
                                             "params": {"v": value}}})


def main():
    started = int(time.time() * 1000)
    while True:
        now = int(time.time() * 1000)
        load = os.getloadavg()[0] * 100 / os.cpu_count()
        es("PUT", "/%s_ai_agent/_doc/%s" % (PREFIX, HOST),
           {"host_name": HOST, "ip": "127.0.0.1", "work_dir": os.getcwd(), "cpu_util": load, "gpu_util": 0,
            "gpu_memory_util": 0, "last_hit_time": now, "startup_time": started})
        for h in hits("ai_security_policy"):
            p = h["_source"]
            wid = "%s__%s" % (HOST, h["_id"])
            worker = es("GET", "/%s_ai_agent_worker/_doc/%s" % (PREFIX, wid)).get("_source")
            if p.get("status") == "init":
                worker = {"host_name": HOST, "ip": "127.0.0.1", "work_dir": os.getcwd(), "type": p.get("job"),
                          "task_name": h["_id"], "status": "running", "processing": 0, "total": 0,
                          "startup_time": now}
                es("POST", "/%s_ai_security_policy/_update/%s" % (PREFIX, h["_id"]), {"doc": {"status": "running"}})
            if worker is None or worker["status"] != "running":
                continue
            if worker["type"] == "evaluate":
                score(p)
            worker["last_hit_time"] = now
            es("PUT", "/%s_ai_agent_worker/_doc/%s?refresh=true" % (PREFIX, wid), worker)
        time.sleep(5)


if __name__ == "__main__":
    main()
