#!/usr/bin/env python3
"""Stand-in for the Rapide fleet server, which can't be had here.

Serves rapideapp/json_v3.aspx on 127.0.0.1 from fleet.json beside this file: users, vehicle groups,
each vehicle's stops per day, journeys per vehicle and day, contacts and jobs. Days in the data are
counted back from today ("0" is today), so the data stays current.

usage: python3 stubs/fleet-server/server.py PORT
"""
import json
import os
import sys
from datetime import date, datetime, timedelta
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlparse

DATA = json.load(open(os.path.join(os.path.dirname(os.path.abspath(__file__)), "fleet.json"), encoding="utf-8"))
ALERTS = []


def error(message):
    return {"Type": "Error", "Message": message}


def user_vehicles(login):
    for group in DATA["groups"]:
        if login in group["users"]:
            for vehicle in group["vehicles"]:
                yield group, vehicle


def pushpin(vehicle):
    seen = datetime.now() - timedelta(minutes=vehicle["lastSeenMinutesAgo"])
    return {"Id": vehicle["id"], "Title": vehicle["registration"], "SubTitle": vehicle["driver"],
            "Date": seen.strftime("%-d %b %H:%M"), "Speed": "%d km/h" % vehicle["speed"],
            "Address": vehicle["address"], "Phone": vehicle.get("phone", ""), "Temp": vehicle.get("temp", ""),
            "Latitude": vehicle["latitude"], "Longitude": vehicle["longitude"], "Icon": vehicle["icon"]}


def days_ago(day):
    return str((date.today() - date.fromisoformat(day)).days)


def live_vehicles(login, query):
    groups = {}
    for group, vehicle in user_vehicles(login):
        entry = groups.setdefault(group["id"], {"GroupId": group["id"], "GroupName": group["name"],
                                                "InMiles": group["inMiles"], "Pushpins": []})
        entry["Pushpins"].append(pushpin(vehicle))
    return {"Type": "loadLiveVehicle", "Data": list(groups.values()), "ExtraData": None, "Message": ""}


def find_vehicle(login, mcu_code):
    for _, vehicle in user_vehicles(login):
        if vehicle["id"] == mcu_code:
            return vehicle
    return None


def mission(login, query):
    vehicle = find_vehicle(login, query.get("mcuCode", ""))
    if vehicle is None:
        return error("Unknown vehicle")
    day = vehicle.get("missions", {}).get(days_ago(query.get("missionDate", "")), {"start": vehicle["address"], "stops": []})
    stops = [{"Start": s["start"], "Stop": s["stop"], "Distance": "%.1f km" % s["km"], "Address": s["address"],
              "Latitude": s["latitude"], "Longitude": s["longitude"]} for s in day["stops"]]
    total = sum(s["km"] for s in day["stops"])
    top = max([s["maxSpeed"] for s in day["stops"]], default=0)
    return {"Type": "loadVehicleMission", "ExtraData": None, "Data": {
        "StartAddress": day["start"], "Stops": stops, "TotalDistance": "%.1f km" % total, "MaxSpeed": "%d km/h" % top}}


def save_alert(login, query):
    vehicle = find_vehicle(login, query.get("mcuCode", ""))
    if vehicle is None:
        return error("Unknown vehicle")
    minutes = int(query.get("time", "0"))
    phone, email = query.get("phone", ""), query.get("email", "")
    if minutes <= 0 or not (phone or email):
        return error("An alert needs a time and a mobile or an email")
    ALERTS.append({"login": login, "vehicle": vehicle["id"], "minutes": minutes, "phone": phone, "email": email})
    to = " and ".join(x for x in (phone, email) if x)
    return {"Type": "saveMovingAlert", "Message": "Alert set: if %s moves within %d minutes, %s will be told." % (
        vehicle["registration"], minutes, to)}


def map_item(item):
    return {"Id": item["id"], "Title": item["title"], "SubTitle": item["subTitle"],
            "Latitude": item["latitude"], "Longitude": item["longitude"], "Icon": item["icon"]}


def contacts(login, query):
    box = [float(query.get(k, "0")) for k in ("minLat", "maxLat", "minLon", "maxLon")]
    inside = [map_item(c) for c in DATA["contacts"] if login in c["users"]
              and box[0] <= c["latitude"] <= box[1] and box[2] <= c["longitude"] <= box[3]]
    return {"Type": "contactPushpin", "Data": inside, "ExtraData": None, "Message": ""}


def jobs(login, query):
    return {"Type": "jobPushpin", "Data": [map_item(j) for j in DATA["jobs"] if login in j["users"]],
            "ExtraData": None, "Message": ""}


def journey(login, query):
    vehicle = find_vehicle(login, query.get("mcuCode", ""))
    if vehicle is None:
        return error("Unknown vehicle")
    points = sorted(vehicle.get("journeys", {}).get(days_ago(query.get("journeyDate", "")), []), key=lambda p: p["time"])
    data = [{"Id": vehicle["id"], "Title": p["time"], "SubTitle": "%d km/h" % p["speed"],
             "Latitude": p["latitude"], "Longitude": p["longitude"], "Icon": vehicle["icon"]} for p in points]
    return {"Type": "loadVehicleJourney", "Data": data, "ExtraData": None, "Message": ""}


MODES = {"loadLiveVehicle": live_vehicles, "loadVehicleMission": mission, "saveMovingAlert": save_alert,
         "loadContacts": contacts, "loadJobsJSon": jobs, "loadVehicleJourney": journey}


class Handler(BaseHTTPRequestHandler):
    def do_GET(self):
        url = urlparse(self.path)
        if url.path != "/rapideapp/json_v3.aspx":
            self.send_error(404)
            return
        query = {k: v[0] for k, v in parse_qs(url.query).items()}
        login = query.get("login", "")
        if DATA["users"].get(login) != query.get("password"):
            reply = error("Login or password is incorrect")
        elif query.get("mode") not in MODES:
            reply = error("Unknown mode")
        else:
            try:
                reply = MODES[query["mode"]](login, query)
            except ValueError as bad:
                reply = error("Bad request: %s" % bad)
        body = json.dumps(reply).encode("utf-8")
        self.send_response(200)
        self.send_header("Content-Type", "application/json; charset=utf-8")
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)


if __name__ == "__main__":
    port = int(sys.argv[1])
    print("fleet server stand-in on http://127.0.0.1:%d/" % port, flush=True)
    ThreadingHTTPServer(("127.0.0.1", port), Handler).serve_forever()
